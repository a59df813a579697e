package cn.evmevex.commsdk.merge;

import android.app.Activity;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.base.internal.PhoneLoginCallBack;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.network.SdkRequest;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login requests of the login screens and channels. Each answers its screen's callback with
 * the server's (code, msg); a successful login fills SdkLoginInfo and saves the account as the
 * most recent session. The game hears of a screen login only when the platform, after its own
 * after-login steps, calls mImplCallback with (1, token).
 */
public class LoginViewModel {

    /** The game's login callback. */
    public static ICallback mImplCallback;

    public LoginViewModel(ICallback implCallback) {
        mImplCallback = implCallback;
    }

    /** user_login; an empty password logs in with loginToken. */
    public void accountLogin(Activity activity, String uname, String password, String loginToken, ICallback callback) {
        SdkRequest.getInstance().accountLogin(activity, uname, password, loginToken, loginAnswer(uname, password, callback));
    }

    /** fast_register; a registered account is logged in. */
    public void accountRegister(Activity activity, String uname, String password, ICallback callback) {
        SdkRequest.getInstance().reigsterAccount(activity, uname, password, loginAnswer(uname, password, callback));
    }

    /** phone_register: the phone number gets a password and is logged in. */
    public void setPassword(Activity activity, String phone, String password, String smsCode, ICallback callback) {
        SdkRequest.getInstance().setPassword(activity, phone, password, smsCode, loginAnswer(phone, password, callback));
    }

    /** phone_reset_pwd; nothing is logged in. */
    public void resetPassword(Activity activity, String phone, String newPassword, String smsCode, ICallback callback) {
        SdkRequest.getInstance().resetPassword(activity, phone, newPassword, smsCode, answer(callback));
    }

    /** phone_captcha; action is "register" or "modify_pwd". */
    public static void getPhoneCaptcha(Activity activity, String phone, String action, ICallback callback) {
        SdkRequest.getInstance().getPhoneCaptcha(activity, phone, action, answer(callback));
    }

    /**
     * phone_sms_login. Code 1 logs the number in; with is_new 1 in data the number has no
     * password yet (the set-password page follows); any other code is a failure.
     */
    public static void phoneLoginWithSms(Activity activity, final String phone, String smsCode, final PhoneLoginCallBack callBack) {
        SdkRequest.getInstance().phoneLoginWithSms(activity, phone, smsCode, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code != 1) {
                    callBack.onPhoneLoginFailed(resultInfo.msg);
                } else if (isNew(resultInfo.data)) {
                    callBack.onPhoneNewLogin();
                } else {
                    keepLogin(resultInfo.data, phone, "");
                    callBack.onPhoneLoginSuccess(resultInfo.msg);
                }
            }
        });
    }

    /** channel_login with the channel's sign-in; the result goes straight to the game. */
    public void verifyChannelInfo(Activity activity, String sdkParams) {
        SdkRequest.getInstance().verfifyChannelLoginInfo(activity, sdkParams, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code == 1) {
                    SdkLoginInfo.getInstance().initLoginInfo(resultInfo.data);
                    mImplCallback.onResult(1, SdkLoginInfo.getInstance().token);
                } else {
                    mImplCallback.onResult(resultInfo.code, resultInfo.msg);
                }
            }
        });
    }

    private static IRequestCallback answer(final ICallback callback) {
        return new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                callback.onResult(resultInfo.code, resultInfo.msg);
            }
        };
    }

    private static IRequestCallback loginAnswer(final String uname, final String password, final ICallback callback) {
        return new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code == 1) {
                    keepLogin(resultInfo.data, uname, password);
                }
                callback.onResult(resultInfo.code, resultInfo.msg);
            }
        };
    }

    /** Fills SdkLoginInfo and saves the account (the server's name, else the one typed). */
    private static void keepLogin(String data, String uname, String password) {
        SdkLoginInfo info = SdkLoginInfo.getInstance();
        info.initLoginInfo(data);
        String name = TextUtils.isEmpty(info.uname) ? uname : info.uname;
        UserSessionManager.getInstance().saveSession(new UserSession(name, password, info.login_token));
    }

    private static boolean isNew(String data) {
        try {
            return new JSONObject(data).optInt("is_new") == 1;
        } catch (JSONException e) {
            return false;
        }
    }
}
