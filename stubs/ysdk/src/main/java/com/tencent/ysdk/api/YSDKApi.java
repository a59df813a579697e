// Stand-in for the Tencent YSDK service (sign-in, billing, anti-addiction), which cannot be had here.
package com.tencent.ysdk.api;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Signs in with a generated QQ/WeChat account (one stable openid per platform, new tokens per
 * login) and keeps it as the login record until logout. Billing cannot be done here: every
 * purchase answers not paid. Every call is recorded with its arguments (see lastCall).
 */
public class YSDKApi {
    private static final Map<String, Object[]> CALLS = new ConcurrentHashMap<>();
    private static final Map<ePlatform, String> OPEN_IDS = new EnumMap<>(ePlatform.class);
    private static volatile UserListener userListener;
    private static volatile UserLoginRet loginRecord;

    /** The arguments of the latest call of the named method, or null if it was never called. */
    public static Object[] lastCall(String method) {
        return CALLS.get(method);
    }

    private static void record(String method, Object... args) {
        CALLS.put(method, args);
    }

    public static void init(boolean autoLogin) {
        record("init", autoLogin);
    }

    public static void setUserListener(UserListener listener) {
        record("setUserListener", listener);
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        record("setBuglyListener", listener);
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        record("setScreenCapturer", capturer);
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        record("setAntiAddictListener", listener);
    }

    /** Signs in on the platform, keeps the result as the login record and answers the UserListener. */
    public static void login(ePlatform platform) {
        record("login", platform);
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.msg = "login success";
        ret.platform = platform.val;
        synchronized (OPEN_IDS) {
            if (!OPEN_IDS.containsKey(platform)) OPEN_IDS.put(platform, newToken());
            ret.open_id = OPEN_IDS.get(platform);
        }
        ret.pf = "stub-" + platform.val;
        ret.pf_key = newToken();
        ret.accessToken = newToken();
        if (platform == ePlatform.QQ) {
            ret.payToken = newToken();
        } else {
            ret.refreshToken = newToken();
        }
        loginRecord = ret;
        UserListener listener = userListener;
        if (listener != null) {
            UserLoginRet answer = new UserLoginRet();
            copy(ret, answer);
            listener.OnLoginNotify(answer);
        }
    }

    /** Forgets the login record. */
    public static void logout() {
        record("logout");
        loginRecord = null;
    }

    /** Fills ret with the login record; without one, ret gets flag -1 and no account. */
    public static void getLoginRecord(UserLoginRet ret) {
        UserLoginRet rec = loginRecord;
        copy(rec != null ? rec : new UserLoginRet(), ret);
    }

    public static void setAntiAddictGameStart() {
        record("setAntiAddictGameStart");
    }

    public static void reportGameRoleInfo(String serverId, String serverName, String roleId, String roleName,
                                          long roleCreateTime, long roleLevel, long roleTotalCash,
                                          HashMap<String, String> params) {
        record("reportGameRoleInfo", serverId, serverName, roleId, roleName, roleCreateTime, roleLevel,
                roleTotalCash, params);
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long timeMillis) {
        record("reportAntiAddictExecute", ret, timeMillis);
    }

    /** No payment can be made here: the listener is answered not paid (cancelled). */
    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String midasAppKey,
                                byte[] appResData, String midasExt, String ysdkExt, PayListener listener) {
        record("buyGoods", isCanChange, zoneId, item, midasAppKey, appResData, midasExt, ysdkExt, listener);
        PayRet ret = new PayRet();
        ret.ret = 0;
        ret.payState = 1;
        ret.msg = "not paid";
        if (listener != null) listener.OnPayNotify(ret);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult", requestCode, resultCode, data);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static void copy(UserLoginRet from, UserLoginRet to) {
        to.flag = from.flag;
        to.msg = from.msg;
        to.platform = from.platform;
        to.open_id = from.open_id;
        to.pf = from.pf;
        to.pf_key = from.pf_key;
        to.accessToken = from.accessToken;
        to.payToken = from.payToken;
        to.refreshToken = from.refreshToken;
    }
}
