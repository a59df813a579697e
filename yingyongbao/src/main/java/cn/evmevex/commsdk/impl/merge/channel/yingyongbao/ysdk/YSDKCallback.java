/*
 * Implements the YSDK user, crash-report, payment and anti-addiction listener interfaces in one
 * class, so a single object can serve each of these callback kinds. Most methods have empty
 * bodies; the crash callbacks answer with no extra text and no extra bytes.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YSDKCallback implements UserListener,
		BuglyListener, PayListener,
		AntiAddictListener, AntiRegisterWindowCloseListener {
	@Override
	public String OnCrashExtMessageNotify() {
		// Returning null supplies no extra text to attach to a crash report.
		return null;
	}

	@Override
	public byte[] OnCrashExtDataNotify() {
		// An empty array rather than null gives crash reports zero bytes of extra data.
		return new byte[0];
	}

	@Override
	public void OnPayNotify(PayRet payRet) {
		// todo:填充订单处理代码
	}

	@Override
	public void OnLoginNotify(UserLoginRet userLoginRet) {
		String errMsg = "";
		boolean success = false;// 是否登录成功
		switch (userLoginRet.flag) {
		case 0:
			break;
		case 1001:
			errMsg = "QQ用户取消登录";
			break;
		case 1004:
			errMsg = "未安装QQ";
			break;

		case 2000:
			errMsg = "未安装微信";
			break;
		case 2002:
			errMsg = "微信用户取消登录";
			break;
		case 3103:
			errMsg = "你的账号没有完成实名认证，请完成实名认证后重试";
			break;

		default:
			errMsg = "请重新授权登录";

		}
	}

	@Override
	public void OnWakeupNotify(WakeupRet wakeupRet) {
	}

	@Override
	public void OnRelationNotify(UserRelationRet relationRet) {

	}

	@Override
	public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {

	}

	@Override
	public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {

	}

	@Override
	public void onWindowClose() {

	}
}
