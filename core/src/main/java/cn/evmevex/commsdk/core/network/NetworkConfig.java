/*
 * Holds the server base address and the endpoint names the SDK sends. The endpoint names are
 * constants, while host and the few full URLs are mutable statics rebuilt by refreshHost.
 */
package cn.evmevex.commsdk.core.network;

import android.content.Context;

import cn.evmevex.commsdk.core.utils.ParamsUtils;

/**
 * 
 * 网络接口配置
 * 
 */
public class NetworkConfig {

	/**
	 * Stays empty until refreshHost runs. SdkRequest posts most calls to this address directly and
	 * names the endpoint through route_path in the body.
	 */
	public static String host = "";

	/**
	 * Replaces the host for every later request, and the URLs joined with it.
	 */
	public static void refreshHost(Context context) {
		host = ParamsUtils.getHost(context);
		// Before the first refresh these URLs were built from the empty host, so agreementInitUrl
		// is just /agreement_init. A host of X gives X/agreement_init.
		agreementInitUrl = host+"/"+agreementInitPath;
		paymentWayUrl = host+"/payment_way";
		// The current value is handed to ParamsUtils together with the context, and the returned
		// value replaces it.
		eventRecordUrl = ParamsUtils.getEventRecordUrl(context, eventRecordUrl);
	}

	/**
	 * 底层接口初始化
	 */
	public static final String agreementInitPath = "agreement_init";
	/**
	 * 底层接口激励注册
	 */
	public static final String activatePath = "activate";
	/**
	 * 账号快速注册接口
	 */
	public static final String fastRegisterPath = "fast_register";
	/**
	 * SDK用户登录接口
	 */
	public static final String userLoginPath = "user_login";
	/**
	 * 角色数据或关键操作上报接口
	 */
	public static final String reportRoleInfoPath = "report_role_info";
	/**
	 * 预处理订单接口
	 */
	public static final String rechargeInitPath = "recharge_init";

	/**
	 * 渠道登录接口
	 */
	public static final String channelLoginPath = "channel_login";

	/**
	 * 获取手机验证码接口
	 */
	public static final String phoneCaptchaPath = "phone_captcha";

	/**
	 * 注册设置密码接口
	 */
	public static final String phoneRegisterPath = "phone_register";

	/**
	 * 重置密码接口
	 */
	public static final String phoneResetPwdPath = "phone_reset_pwd";

	/**
	 * 在线时长上报接口
	 */
	public static final String rnUserActionPath = "rn_user_action";

	/**
	 * 订单查询接口
	 */
	public static final String orderQueryPath = "order_query";

	/**
	 * 启动初始化接口地址，refreshHost时以当时的host拼接
	 */
	public static String agreementInitUrl = NetworkConfig.host+"/"+agreementInitPath;

	/**
	 * 手机号验证码登录接口
	 */
	public static final String phoneSmsLoginPath = "phone_sms_login";

	/**
	 * 获取支付方式列表接口地址，refreshHost时以当时的host拼接
	 */
	public static String paymentWayUrl = NetworkConfig.host+"/payment_way";

	/**
	 * 买量接入接口
	 */
	public static String eventRecordUrl = "https://events.example/api/v1/event-record";
}
