/*
 * Connects the SDK's channel interfaces to YSDK. Login either offers to resume a stored YSDK login
 * record through a switch dialog or starts a fresh YSDK login. Either way, the resulting
 * UserLoginRet is packed into JSON and handed to the LoginViewModel created in login for
 * verification. Payments turn the order into a PayItem whose price comes from the paid amount and
 * a ratio read from the order ext. Role reports go to YSDK, settings such as isSandBox and
 * midasAppkey come from ParamsUtils, and activity results are the only lifecycle events forwarded.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;
import cn.evmevex.commsdk.base.internal.feature.IApplication;
import cn.evmevex.commsdk.base.internal.feature.IFeature;
import cn.evmevex.commsdk.base.internal.feature.ILifeCycle;
import cn.evmevex.commsdk.base.internal.feature.IOrder;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.merge.channel.msa.MsaDeviceHandler;
import cn.evmevex.commsdk.impl.merge.channel.utils.ParamsUtils;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.YsdkOperation;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.anti.YSDKAntiApi;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.login.YsdkLoginCallBack;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.login.YsdkLoginType;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.login.YsdkSwitchDialog;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.payment.YsdkPaymentCallback;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.utils.YsdkUtils;
import cn.evmevex.support.hawkeye.ToastUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBridgeImpl implements IFeature, ILifeCycle, IApplication, IOrder {
    /**
     * Created anew on each login call and read by verifyLoginInfo, so login has to run before
     * either login path reaches verification.
     */
    LoginViewModel loginViewModel;

    /**
     * The Context is not kept, and YSDK setup waits for initializeSuccess.
     */
    public ChannelBridgeImpl(Context context) {}

    @Override
    public void attachBaseContext(Application application, Context base) {

    }

    @Override
    public void initApplication(Application application) {

    }

    @Override
    public void initialize(Activity activity, ICallback initCallback) {

    }

    @Override
    public void initializeSuccess(Activity activity, int loginStatus) {
        // YSDK is set up here rather than in initialize, so it runs only after the game reports a
        // finished init.
        YsdkOperation.getInstance().ysdkInit(activity);
    }

    @Override
    public void setLogoutListener(Activity activity, ICallback logoutCallback) {
        // The logout callback is handed to YSDKAntiApi instead of being stored in this class.
        YSDKAntiApi.setLogoutCallBack(logoutCallback);
    }

    @Override
    public void login(Activity activity, InitBean initBean, ICallback loginCallback) {
        loginViewModel = new LoginViewModel(loginCallback);
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        // When getLoginRecord reports flag 0, the dialog lets the user resume the record on
        // ret.platform or start over. Any other flag goes straight to a fresh login.
        if (ret.flag == 0) {
            YsdkSwitchDialog dialog = new YsdkSwitchDialog(activity, ResourceUtil.getStyleId(activity, "ysdk_login_dialog_style"), ret.platform, new YsdkSwitchDialog.YsdkAutoLoginCallback() {
                @Override
                public void onCancel() {
                    // Cancelling logs YSDK out first and then starts a fresh login.
                    YsdkOperation.getInstance().logout();
                    ysdkLogin(activity);
                }

                @Override
                public void onAutoLogin() {
                    // Resuming sends the stored record straight to verification without a new YSDK
                    // login.
                    verifyLoginInfo(activity, ret);
                }
            });
            dialog.show();
        } else {
            ysdkLogin(activity);
        }
    }

    /**
     * On failure msg is shown as a toast, verification is skipped and the game gets -1 with msg.
     */
    void ysdkLogin(Activity activity) {
        YsdkOperation.getInstance().login(activity, new YsdkLoginCallBack() {
            @Override
            public void onLoginFinished(boolean isSuccess, String msg, UserLoginRet logininfo) {
                if (isSuccess) {
                    verifyLoginInfo(activity, logininfo);
                } else {
                    ToastUtils.toastInfo(activity, msg);
                    LoginViewModel.mImplCallback.onResult(-1, msg);
                }
            }
        });
    }

    /**
     * Builds the verification JSON from a YSDK login result, hands it to loginViewModel, then
     * starts YSDK anti-addiction timing. Example: a QQ login sends platform qq with usertoken set
     * to the pay token. Any other platform sends weixin with usertoken equal to the access token.
     * openkey is the access token in both cases.
     */
    void verifyLoginInfo(Activity activity, UserLoginRet logininfo) {
        String openId = logininfo.open_id;
        String openKey = logininfo.getAccessToken();
        String pf = logininfo.pf;
        String pfKey = logininfo.pf_key;
        String usepToken = logininfo.getAccessToken();
        String refreshToken = logininfo.getRefreshToken();
        String plaform = "weixin";
        String ip = YsdkUtils.getUserIp();
        // Taken from yyxx_cfg.properties through ParamsUtils and sent as a string.
        String isSandBox = ParamsUtils.getCfgParam(activity, "isSandBox");
        String autoLogin = "1";

        if (logininfo.platform == YsdkLoginType.QQ_LOGIN) {// platform 1 is QQ, otherwise WeChat
            usepToken = logininfo.getPayToken();
            plaform = "qq";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("openid", openId);
            object.put("openkey", openKey);
            object.put("userip", ip);
            object.put("platform", plaform);
            object.put("pf", pf);
            object.put("pfkey", pfKey);
            // zoneid is always the fixed string 1, as autoLogin is above.
            object.put("zoneid", "1");
            object.put("usertoken", usepToken);
            object.put("is_sand_box", isSandBox);
            object.put("autoLogin", autoLogin);
            object.put("refreshToken", refreshToken);

        } catch (JSONException e) {
            // A JSONException is only printed. The object, holding the keys put before the
            // failure, is still sent on.
            e.printStackTrace();
        }
        loginViewModel.verifyChannelInfo(activity, object.toString());
        // Signalled after the verification request is handed off, in both the resume and
        // fresh-login paths.
        YSDKApi.setAntiAddictGameStart();
    }

    @Override
    public void logout() {
        // The shared login info is cleared before YSDK logs out.
        SdkLoginInfo.getInstance().reset();
        YsdkOperation.getInstance().logout();
    }

    @Override
    public boolean hasExitView(Activity activity) {
        return false;
    }

    @Override
    public void openExitView(Activity activity, ICallback exitCallback) {
        // No exit view exists here: hasExitView reports false and this reports code 1 at once.
        exitCallback.onResult(1, "EXIT GAME.");
    }

    @Override
    public void uploadRoleInfo(Activity activity, String dataType, SdkRoleInfo roleInfo) {
        String serverId = roleInfo.getServerId();
        String serverName = roleInfo.getServerName();
        String roleId = roleInfo.getRoleId();
        String roleName = roleInfo.getRoleName();
        // Create time and level have to be numeric strings. Otherwise Long.parseLong throws
        // NumberFormatException out of this method and nothing is reported.
        long l_ctime = Long.parseLong(roleInfo.getRoleCreateTime());
        long l_level = Long.parseLong(roleInfo.getRoleLevel());

        YSDKApi.reportGameRoleInfo(serverId, serverName, roleId, roleName, l_ctime, l_level, -1L, null);
    }

    @Override
    public void reportGameEvent(Activity activity, String eventName, JSONObject jsonObject) {

    }

    @Override
    public void initMsaDeviceIds(Context context, IMsaDeviceCallback iMsaDeviceCallback) {
        /**msa获取唯一标识**/
        MsaDeviceHandler.initMsaDeviceIds(context, iMsaDeviceCallback);
    }

    @Override
    public String getChannelOcfg(Activity activity) {
        return null;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The only lifecycle hook that does work here. Activity results are passed on to
        // YsdkOperation.
        YsdkOperation.getInstance().ysdkOnActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void startPay(Activity activity, SdkOrderInfo sdkOrderInfo, ICallback payCallback) {
        // 转换 支付数据类型 start
        String pay_money = sdkOrderInfo.getSdkChargeInfo().getPay_money();
        String order_id = sdkOrderInfo.getOrder_id();
        // pay_money has to be an integer string. Otherwise NumberFormatException is thrown before
        // any payment starts.
        int i_pay_money = Integer.parseInt(pay_money);
        // 转换 支付数据类型 end

        // 换算货币  start
        String ext = sdkOrderInfo.getOrder_ext();
        // ratio stays 10 when ext is null, empty, or valid JSON without a ratio key.
        int ratio = 10;
        if (ext != null && !ext.equals("")) {
            try {
                JSONObject json = new JSONObject(ext);
                ratio = json.optInt("ratio", 10);
            } catch (JSONException e) {
                // If the ext is not valid JSON, no payment starts and the game hears -1.
                payCallback.onResult(-1, "Bad order ext.");
                return;
            }
        }
        // 换算货币  end

        PayItem payItem = new PayItem();
        payItem.id = sdkOrderInfo.getSdkChargeInfo().getProduct_id();
        payItem.name = sdkOrderInfo.getSdkChargeInfo().getProduct_name();
        payItem.desc = sdkOrderInfo.getSdkChargeInfo().getOrder_desc();
        // Integer division runs first. For example, pay_money 650 with ratio 10 gives 650/100 = 6,
        // times 10 = 60, and pay_money 1000 with ratio 20 gives 200.
        payItem.price = i_pay_money / 100 * ratio;
        // count has to parse as an integer as well, or NumberFormatException ends the payment
        // before YSDK is called.
        payItem.num = Integer.parseInt(sdkOrderInfo.getSdkChargeInfo().getCount());
        payItem.unit = "个";
        // midasAppkey is read from the config file on each payment and passed along with the order
        // id.
        String midasAppkey = ParamsUtils.getCfgParam(activity, "midasAppkey");
        YsdkOperation.getInstance().pay(payItem, midasAppkey, order_id,new YsdkPaymentCallback() {
            @Override
            public void onPaymentCallback(boolean isSuccess, PayRet payRet) {
                // Success maps to 1 and failure to -1, both carrying payRet.msg.
                payCallback.onResult(isSuccess ? 1 : -1, payRet.msg);
            }
        });
    }

    @Override
    public String getChannelOrderExt() {
        // No channel order extension is supplied.
        return null;
    }
}
