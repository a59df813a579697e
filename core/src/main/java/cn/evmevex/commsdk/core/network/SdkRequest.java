/*
 * Builds the request payloads for the SDK's server calls and sends them through HttpRequests. Most
 * methods follow one pattern: put a route_path naming the endpoint, plus that call's fields, into
 * a JSONObject, pass its string through an SdkDrive job method, and post the result as text to
 * NetworkConfig.host. Those calls therefore share one URL and differ only by route_path, so
 * NetworkConfig.refreshHost must have set the host first. Replies reach the caller's
 * IRequestCallback as the ResultInfo that postText builds. requestChannelExtInfo instead posts a
 * signed string to a caller-supplied URL, and dpEventRecord encrypts an event batch with a
 * per-call key and posts JSON to NetworkConfig.eventRecordUrl.
 */
package cn.evmevex.commsdk.core.network;

import android.content.Context;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.core.SdkDrive;
import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.ui.dialog.LoadingDialog;
import cn.evmevex.commsdk.core.utils.ManifestUtils;
import cn.evmevex.support.AppUtils;
import cn.evmevex.support.PropertiesUtils;
import cn.evmevex.support.StrUtils;
import cn.evmevex.support.encryption.Base64Utils;
import cn.evmevex.support.encryption.HexUtils;
import cn.evmevex.support.encryption.Md5Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK网络请求类 集合了平常使用的所有网络请求接口 每次调用一个网络接口方法，会将请求参数加密 增加数据的安全性
 * 
 */
public class SdkRequest {

	/**
	 * volatile lets the double-checked locking in getInstance see only a fully constructed
	 * instance.
	 */
	private static volatile SdkRequest instance;

	private SdkRequest() {
	}

	/**
	 * SdkRequest是单例存在
	 */
	public static SdkRequest getInstance() {
		// The second null check inside the lock stops two threads that both passed the first check
		// from creating two instances.
		if(instance == null) {
			synchronized (SdkRequest.class) {
				if(instance == null) {
					instance = new SdkRequest();
				}
			}
		}
		return instance;
	}

	/**
	 * 底层接口的初始化操作
	 * 
	 * @param iRequestCallback
	 */
	public void initAgreement(final Context context, final IRequestCallback iRequestCallback) {
		// One code comes from manifest meta-data and the other from a properties file.
		// JSONObject.put drops a key whose value is null, so a missing entry leaves that key out
		// of the payload.
		String gameCode = ManifestUtils.getMetaDataValue(context, "YYXX_COMM_GAME_CODE");
		String gcpCode = PropertiesUtils.getValue4Properties(context, "yyxx_cfg.properties", "yyxx_game", "YYXX_GCP_CODE");
		JSONObject content = new JSONObject();
		try {
			content.put("game_code", gameCode);
			content.put("gcp_code", gcpCode);
			content.put("route_path", NetworkConfig.agreementInitPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Uses invokeJobWithoutParams instead of invokeJob, and attaches no device ids.
		String value = SdkDrive.getInstance().invokeJobWithoutParams(content.toString());
		HttpRequests.postText(context, NetworkConfig.host, value, iRequestCallback);
	}


	/**
	 * 底层接口 SDK初始化操作 激励和启动初始化
	 * 
	 * @param iRequestCallback
	 */
	public void initSdk(final Context context, String o_cfg, final IRequestCallback iRequestCallback) {

		// Starts from the device-id object, so those ids travel with the activation call.
		JSONObject content = CommonOperationManager.getInstance().collectDeviceIds(context);
		try {
			content.put("route_path", NetworkConfig.activatePath);
			// o_cfg is added only when non-empty.
			if (!TextUtils.isEmpty(o_cfg))
				content.put("o_cfg", o_cfg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String value = SdkDrive.getInstance().invokeJob(content.toString());
		HttpRequests.postText(context, NetworkConfig.host, value, iRequestCallback);

	}

	/**
	 * 快速注册账号接口
	 * 
	 * @param context
	 * @param uname
	 * @param password
	 * @param iRequestCallback
	 */
	public void reigsterAccount(final Context context, String uname, String password,
								final IRequestCallback iRequestCallback) {

		JSONObject content = new JSONObject();
		// User name and password are joined with a bar and passed through invokeEncryptRsa as one
		// string. For example, u1 and pw1 become the single input u1|pw1, and only the result goes
		// into uname_pwd.
		String uname_pwd_params = SdkDrive.getInstance().invokeEncryptRsa(uname + "|" + password);
		try {
			content.put("route_path", NetworkConfig.fastRegisterPath);
			// Reads the static CommonOperationManager.initBean, so initBean must already be set
			// when this runs. The same holds for the login, SMS-login and set-password calls.
			content.put("smt_type", CommonOperationManager.initBean.isEmulator);
			content.put("uname_pwd", uname_pwd_params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = SdkDrive.getInstance().invokeJob(content.toString());
		HttpRequests.postText(context, NetworkConfig.host, s, iRequestCallback);
	}

	/**
	 * SDK用户登录接口
	 * 
	 * @param context
	 * @param uname
	 * @param password
	 * @param login_token
	 * @param iRequestCallback
	 */
	public void accountLogin(final Context context, String uname, String password, String login_token,
							 final IRequestCallback iRequestCallback) {

		JSONObject content = new JSONObject();
		try {
			content.put("route_path", NetworkConfig.userLoginPath);
			content.put("smt_type", CommonOperationManager.initBean.isEmulator);
			// Exactly one credential is sent. With a null or empty password, login_token is sent
			// and no uname_pwd goes out; otherwise uname_pwd is sent and login_token is left out.
			if (TextUtils.isEmpty(password))
				content.put("login_token", login_token);
			else {
				String uname_pwd_params = SdkDrive.getInstance().invokeEncryptRsa(uname + "|" + password);
				content.put("uname_pwd", uname_pwd_params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//发起http请求
		//获取请求参数
		String s = SdkDrive.getInstance().invokeJob(content.toString());
		HttpRequests.postText(
				context,
				NetworkConfig.host,
				s,
				iRequestCallback);
	}

	/**
	 * 获取手机验证码接口
	 * @param context
	 * @param phone
	 * @param action
	 * @param iRequestCallback
	 */
	public void getPhoneCaptcha(final Context context, String phone, String action, final IRequestCallback iRequestCallback){
		JSONObject content = new JSONObject();
		try {
			content.put("route_path", NetworkConfig.phoneCaptchaPath);
			content.put("phone", phone);
			// action is passed through unchanged with the phone number, and no smt_type is
			// attached.
			content.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String s = SdkDrive.getInstance().invokeJob(content.toString());
		HttpRequests.postText(context, NetworkConfig.host, s, iRequestCallback);

	}

	/**
	 * 手机号验证码登录接口
	 * @param context
	 * @param phone
	 * @param smsCode
	 * @param iRequestCallback
	 */
	public void phoneLoginWithSms(final Context context, String phone, String smsCode, final IRequestCallback iRequestCallback){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("route_path", NetworkConfig.phoneSmsLoginPath);
			jsonObject.put("phone", phone);
			jsonObject.put("sms", smsCode);
			jsonObject.put("smt_type", CommonOperationManager.initBean.isEmulator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = SdkDrive.getInstance().invokeJob(jsonObject.toString());
		HttpRequests.postText(context, NetworkConfig.host, s, iRequestCallback);
	}

	/**
	 * 设置密码接口
	 * @param context
	 * @param phone
	 * @param password
	 * @param smsCode
	 * @param iRequestCallback
	 */
	public void setPassword(final Context context, String phone, String password, String smsCode, final IRequestCallback iRequestCallback){
		JSONObject jsonObject = new JSONObject();
		// The phone number fills the user-name slot of the phone|password input, and the SMS code
		// is sent as its own sms field.
		String uname_pwd_params = SdkDrive.getInstance().invokeEncryptRsa(phone + "|" + password);
		try {
			jsonObject.put("route_path", NetworkConfig.phoneRegisterPath);
			jsonObject.put("smt_type", CommonOperationManager.initBean.isEmulator);
			jsonObject.put("sms", smsCode);
			jsonObject.put("uname_pwd", uname_pwd_params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = SdkDrive.getInstance().invokeJob(jsonObject.toString());
		HttpRequests.postText(context, NetworkConfig.host, s, iRequestCallback);
	}

	/**
	 * 重置密码接口
	 * @param context
	 * @param phone
	 * @param newPassword
	 * @param smsCode
	 * @param iRequestCallback
	 */
	public void resetPassword(final Context context, String phone, String newPassword, String smsCode, final IRequestCallback iRequestCallback){
		JSONObject jsonObject = new JSONObject();
		// Phone, new password and SMS code are joined into one encrypted phone_pwd value, such as
		// p|n|s. Unlike setPassword, no separate sms or smt_type field is sent.
		String uname_pwd_params = SdkDrive.getInstance().invokeEncryptRsa(phone + "|" + newPassword + "|" + smsCode);
		try {
			jsonObject.put("route_path", NetworkConfig.phoneResetPwdPath);
			jsonObject.put("phone_pwd", uname_pwd_params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = SdkDrive.getInstance().invokeJob(jsonObject.toString());
		HttpRequests.postText(context, NetworkConfig.host, s, iRequestCallback);
	}

	/**
	 * 角色数据或关键操作上报接口
	 * 
	 * @param context
	 * @param type
	 * @param iRequestCallback
	 */
	public void uploadRoleInfo(final Context context, String type, final SdkRoleInfo roleInfo,
			final IRequestCallback iRequestCallback) {

		JSONObject content = new JSONObject();
		try {
			content.put("route_path", NetworkConfig.reportRoleInfoPath);
			content.put("report_role_type", type);
			// uname and channel_uid come from the SdkLoginInfo singleton, so they reflect whatever
			// login state it holds. roleInfo must be non-null, and any getter that returns null
			// drops its key from the payload.
			content.put("uname", SdkLoginInfo.getInstance().uname);
			content.put("channel_uid", SdkLoginInfo.getInstance().channel_uid);
			content.put("party_id", roleInfo.getPartyId());
			content.put("party_name", roleInfo.getPartyName());
			content.put("server_id", roleInfo.getServerId());
			content.put("server_name", roleInfo.getServerName());
			content.put("role_id", roleInfo.getRoleId());
			content.put("role_name", roleInfo.getRoleName());
			content.put("role_level", roleInfo.getRoleLevel());
			content.put("vip_level", roleInfo.getVipLevel());
			content.put("role_power", roleInfo.getRolePower());
			content.put("role_gold", roleInfo.getHasGold());
			content.put("role_ctime", roleInfo.getRoleCreateTime());
			content.put("role_charge", roleInfo.getCharge());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String s = SdkDrive.getInstance().invokeJob(content.toString());
		HttpRequests.postText(context, NetworkConfig.host, s, iRequestCallback);

	}

	/**
	 * 充值前预处理订单接口
	 * @param context
	 * @param bean
	 * @param iRequestCallback
	 */
	public void charge(final Context context, final SdkChargeInfo bean,
			final IRequestCallback iRequestCallback) {

		JSONObject content = new JSONObject();
		try {
			content.put("route_path", NetworkConfig.rechargeInitPath);
			// As in uploadRoleInfo, the account fields come from SdkLoginInfo while the order
			// fields come from bean.
			content.put("uname", SdkLoginInfo.getInstance().uname);
			content.put("channel_uid", SdkLoginInfo.getInstance().channel_uid);
			content.put("cp_order_id", bean.getGame_no());
			content.put("money", bean.getPay_money());
			content.put("server_id", bean.getServer_id());
			content.put("server_name", bean.getServer_name());
			content.put("role_id", bean.getRole_id());
			content.put("role_name", bean.getRole_name());
			content.put("role_level", bean.getRole_level());
			content.put("ext", bean.getExt());
			content.put("order_name", bean.getOrder_name());
			content.put("app_name", AppUtils.getAppName(context));
			content.put("role_ctime", bean.getRoleCreateTime());
			content.put("product_id", bean.getProduct_id());
			// sdk_params is optional and is sent only when non-empty.
			if (!TextUtils.isEmpty(bean.getSdk_params()))
				content.put("sdk_params", bean.getSdk_params());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String s = SdkDrive.getInstance().invokeJob(content.toString());
		HttpRequests.postText(context, NetworkConfig.host, s, iRequestCallback);

	}

	/**
	 *  订单查询接口
	 * @param context
	 * @param order_id               订单ID
	 * @param query_params            查询透传参数
	 * @param iRequestCallback
	 */
	public void queryOrder(final Context context, String order_id, String query_params, final IRequestCallback iRequestCallback) {

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("route_path", NetworkConfig.orderQueryPath);
			jsonObject.put("order_id", order_id);
			jsonObject.put("query_params", query_params);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = SdkDrive.getInstance().invokeJob(jsonObject.toString());
		HttpRequests.postText(context, NetworkConfig.host, s, iRequestCallback);

	}

	/**
	 * 在线时长上报接口
	 * @param context
	 * @param bt
	 * @param si
	 * @param iRequestCallback
	 */
	public void uploadUserOnlineAction(final Context context, String bt, String si, final IRequestCallback iRequestCallback) {

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("route_path", NetworkConfig.rnUserActionPath);
			jsonObject.put("si", si);
			jsonObject.put("bt", bt);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = SdkDrive.getInstance().invokeJob(jsonObject.toString());
		HttpRequests.postText(context, NetworkConfig.host, s, iRequestCallback);

	}

	/**
	 * 渠道登录接口，请求期间显示加载框
	 * @param context
	 * @param sdkParams
	 * @param iRequestCallback
	 */
	public void verfifyChannelLoginInfo(final Context context, String sdkParams, final IRequestCallback iRequestCallback) {
		// The dialog is shown before the payload is built. The wrapped callback dismisses it, and
		// postText invokes that callback on both success and error.
		LoadingDialog.getInstance().showWithoutMessage(context);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("route_path", NetworkConfig.channelLoginPath);
			jsonObject.put("sdk_params", sdkParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = SdkDrive.getInstance().invokeJob(jsonObject.toString());
		HttpRequests.postText(context, NetworkConfig.host, s, new IRequestCallback() {
			@Override
			public void onResponse(ResultInfo result) {
				// The caller's callback runs first and the dialog is dismissed after it returns.
				// iRequestCallback must be non-null because it is called without a check.
				iRequestCallback.onResponse(result);
				LoadingDialog.getInstance().dismiss();
			}
		});

	}

	/**
	 * 请求渠道扩展参数信息
	 * @param context
	 * @param url
	 * @param content
	 * @param iRequestCallback
	 */
	public void requestChannelExtInfo(final Context context, String url, JSONObject content, final IRequestCallback iRequestCallback) {
		// Signs with invokeParamSignWithoutAes instead of invokeJob and sends through
		// postJsonString. The reply is therefore not parsed: the callback gets code 1 with the raw
		// body in msg and data.
		String param = SdkDrive.getInstance().invokeParamSignWithoutAes(content.toString());
		HttpRequests.postJsonString(context, url, param, iRequestCallback);
	}

	/**
	 * 买量回传数据接口
	 * @param context
	 * @param eventsArray
	 * @param iRequestCallback
	 */
	public void dpEventRecord(final Context context, JSONArray eventsArray, final IRequestCallback iRequestCallback) {
		try {
			JSONObject content = new JSONObject();
			// row carries the event count alongside the array, so three events give row 3.
			content.put("row", eventsArray.length());
			content.put("data", eventsArray);

			String ts = System.currentTimeMillis() + "";
			// Key derivation starts here. The current milliseconds plus 16 random characters are
			// hashed into md5ts. md5ts followed by its own reverse is hashed again, and part of
			// that second hash becomes privateKey. Only md5ts is sent, as ts.
			String beforeMd5ts = ts + StrUtils.getRandomString(16);
			String md5ts = Md5Utils.encodeByMD5(beforeMd5ts);

			String signBeforeMd5 = md5ts + StrUtils.reverseString(md5ts);
			String signMd5 = Md5Utils.encodeByMD5(signBeforeMd5);
			// substring(8, 24) needs a hash string of at least 24 characters and yields exactly 16
			// of them.
			String privateKey = signMd5.substring(8, 24);

			// 加密结果为十六进制字符串
			String pStr = SdkDrive.getInstance().invokeDpJob(privateKey, content.toString());

			// invokeDpJob returns hex text, so it is turned back into bytes before Base64 encoding
			// into the p field.
			String p = Base64Utils.encode(HexUtils.hexString2Bytes(pStr));
			JSONObject params = new JSONObject();
			params.put("p", p);
			params.put("ts", md5ts);
			HttpRequests.postJson(context, NetworkConfig.eventRecordUrl, params, iRequestCallback);

		} catch (Exception e) {
			// Any failure while building, deriving or encrypting is only printed. No request is
			// sent and the callback is never called.
			e.printStackTrace();
		}

	}

}
