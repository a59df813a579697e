/*
 * Sends POST requests through a shared Volley request queue and turns each outcome into a
 * ResultInfo handed to an IRequestCallback. The three entry points differ in body and reply
 * handling. postJson sends a JSONObject and reads code, msg and data from a JSON reply.
 * postJsonString sends a raw string and passes the reply back unparsed. postText sends a string as
 * plain text and runs the reply through SdkDrive.parseJob before reading the same three fields;
 * all three share one timeout and retry policy and report transport failures through
 * buildErrorResult.
 */
package cn.evmevex.commsdk.core.network;

import android.content.Context;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.SdkDrive;
import cn.evmevex.support.JsonUtils;
import cn.evmevex.support.volley.VolleySingleton;
import cn.evmevex.support.volley.source.AuthFailureError;
import cn.evmevex.support.volley.source.DefaultRetryPolicy;
import cn.evmevex.support.volley.source.Request;
import cn.evmevex.support.volley.source.Response;
import cn.evmevex.support.volley.source.VolleyError;
import cn.evmevex.support.volley.source.toolbox.JsonObjectRequest;
import cn.evmevex.support.volley.source.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问网络的方法类,本方法读取一次指定的请求地址接受响应返回字符串类型
 * 
 */
public class HttpRequests {

	/**
	 * 请求最大时间
	 */
	private static final int REQUEST_TIMEOUT_MS = 10 * 1000;
	
	/**
	 * Posts jsonObject as the JSON body to url. The callback is invoked on both success and error
	 * with a ResultInfo.
	 */
	public static void postJson(final Context context, final String url,
			final JSONObject jsonObject , final IRequestCallback callback) {
		Logger.d("请求地址 : " + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {

						ResultInfo resultInfo = new ResultInfo();
						try {
							// code and msg must both be present in the reply. If one is missing,
							// the JSONException is only printed, and the fields read before it
							// stay set while the rest keep their ResultInfo defaults.
							resultInfo.code = jsonObject.getInt("code");
							resultInfo.msg = jsonObject.getString("msg");
							// data is copied only when present, and only as a nested object
							// serialized back to a string. A reply without data leaves
							// resultInfo.data unset.
							if(JsonUtils.hasJsonKey(jsonObject, "data")){
								resultInfo.data = jsonObject.getJSONObject("data").toString();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even when parsing failed, so every successful HTTP response still
						// produces one callback.
						callback.onResponse(resultInfo);
					}
				  }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.e("postByVolley onErrorResponse: " + error.getMessage());
						ResultInfo result = buildErrorResult(error);
						callback.onResponse(result);
					}
				  }) {

					@Override
					public Map<String, String> getHeaders() {
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("Accept", "application/json");
						headers.put("Content-Type", "application/json;charset=UTF-8");
						return headers;
					}

				 };

		// Each attempt gets a 10 000 ms timeout, with at most one retry and a backoff multiplier
		// of 1.0. Every method here uses the same policy.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, 1, 1.0f));

		// 添加到请求队列
		VolleySingleton.getInstance(context.getApplicationContext())
				.addToRequestQueue(context.getApplicationContext(), jsonObjectRequest);

	}

	/**
	 * Posts jsonString as a raw body and never parses the reply. Any successful response is
	 * reported as code 1 with the whole body in both msg and data, so a body of {"code":0} still
	 * yields code 1.
	 */
	public static void postJsonString(final Context context, final String url,
								final String jsonString , final IRequestCallback callback) {
		Logger.d("请求地址 : " + url);
		
		//创建Post请求,请求结果class为String
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					ResultInfo resultInfo = new ResultInfo();
					resultInfo.code = 1;
					resultInfo.msg = response;
					resultInfo.data = response;
					
					Logger.logHandler("返回内容 : " + resultInfo);
					Logger.d("onResponse : " + resultInfo.toString());
					// A null callback is accepted; the response is then only logged.
					if (callback != null) {
						callback.onResponse(resultInfo);
					}					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {					
					Logger.d(error.toString());
					if (callback != null) {
						callback.onResponse(buildErrorResult(error));
					}					
				}
			}) 	{
			
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json;charset=UTF-8");
				return headers;
			}

			@Override
			public byte[] getBody() {
				// The body starts as an empty array, so an unsupported encoding sends an empty
				// body instead of throwing. getParamsEncoding supplies the request's parameter
				// charset.
				byte[] body = new byte[0];
				try {
					body = jsonString.getBytes(getParamsEncoding());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return body;
			}
		};
		
		//设置Time out时长
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				REQUEST_TIMEOUT_MS, 1, 1.0f));
		
		//添加到请求队列
		VolleySingleton.getInstance(context.getApplicationContext())
				.addToRequestQueue(context.getApplicationContext(), stringRequest);

	}

	/**
	 * 发送post请求，响应内容先经过解析再回调
	 * 
	 * @param context
	 * @param url
	 *            连接地址
	 * @param jsonString
	 *            请求参数
	 * @param callback
	 *            回调方法
	 */
	public static void postText(final Context context, final String url,
								final String jsonString , final IRequestCallback callback) {
		Logger.d("请求地址 : " + url);

		final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw body goes through SdkDrive.parseJob first, and only its result
						// is treated as JSON.
						String jsonStrResult = SdkDrive.getInstance().parseJob(response);

						JSONObject jsonObject = null;

						try{
							jsonObject = new JSONObject(jsonStrResult);
						}catch (JSONException e){
							e.printStackTrace();
						}


						ResultInfo resultInfo = new ResultInfo();
						// Both failure cases use code -1. A result that is not JSON gives 接口请求异常.
						// JSON lacking code or msg gives 数据解析异常 and overwrites any fields already
						// read. On every path data is a string, falling back to "".
						if(jsonObject != null){
							try {
								resultInfo.code = jsonObject.getInt("code");
								resultInfo.msg = jsonObject.getString("msg");
								resultInfo.data = JsonUtils.hasJsonKey(jsonObject, "data")?jsonObject.getString("data"):"";
							} catch (JSONException e) {
								e.printStackTrace();
								resultInfo.code = -1;
								resultInfo.msg = "数据解析异常";
								resultInfo.data = "";
							}
						}else {
							resultInfo.code = -1;
							resultInfo.msg = "接口请求异常";
							resultInfo.data = "";
						}


						Logger.logHandler("返回内容 : " + resultInfo);

					Logger.d("onResponse : " + resultInfo.toString());

					// A null callback is accepted; the result is then only logged.
					if (callback != null) {
						callback.onResponse(resultInfo);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.d(error.toString());

					if (callback != null) {
						callback.onResponse(buildErrorResult(error));
					}
				}
			}) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					// Declares plain text in both directions, unlike the JSON headers of postJson
					// and postJsonString.
					headers.put("Accept", "text/plain");
					headers.put("Content-Type", "text/plain;charset=UTF-8");
					return headers;
				}

				@Override
				public byte[] getBody() throws AuthFailureError {
					byte[] body = new byte[0];
					try {
						body = jsonString.getBytes(getParamsEncoding());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return body;
				}
			};

			// 设置Time out时长
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, 1, 1.0f));

			// 添加到请求队列
			VolleySingleton.getInstance(context.getApplicationContext())
					.addToRequestQueue(context.getApplicationContext(), stringRequest);
		}

		/**
		 * Maps a Volley error to a ResultInfo. If a network response exists, its HTTP status
		 * becomes the code, so a 503 reply gives code 503 with the error's message. With no
		 * response at all, for example when no connection was made, the code is a fixed 400 with
		 * 网络异常. data is always "".
		 */
		private static ResultInfo buildErrorResult(VolleyError error) {
			ResultInfo result = new ResultInfo();

			if (null != error.networkResponse) {
				result.code = error.networkResponse.statusCode;
				result.msg = error.getMessage();
			} else {
				result.code = 400;
				result.msg = "网络异常";
			}
			result.data = "";

			return result;
		}

	}
