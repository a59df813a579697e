/*
 * Turns the activate answer's data text into one config object through toBean. Strings come from
 * optString, ints from optInt and the boolean flags through flag, so a missing key leaves "", 0 or
 * false. When data is not JSON at all, such as the "" a ResultInfo holds when there is no data
 * member, the JSONException is logged and every parsed field keeps that default. isEmulator is
 * filled after the parse from Build values only, so it is set either way.
 */
package cn.evmevex.commsdk.base.entity.bean;

import android.content.Context;
import android.os.Build;

import cn.evmevex.commsdk.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The init config from the activate answer. Every field is read from the answer's data under its
 * own name, except isEmulator (from the device) and isSwitchAccount (state: set on logout).
 */
public class InitBean {
    public String access_token = "";
    public int sdk_login;
    public int rn_bh;
    public String service_center = "";
    public String agreement_user = "";
    public String agreement_privacy = "";
    public boolean isOpenFloatView;
    public boolean isOpenRealName;
    public boolean isForceRealName;
    public boolean isShowKf;
    public boolean isHideAccountRegister;
    public boolean isShowPhoneRegFrist;
    /** 1 on an emulator, else 0; sent as smt_type. */
    public int isEmulator;
    public boolean isSwitchAccount = false;

    public static InitBean toBean(String data, Context context) {
        InitBean bean = new InitBean();
        try {
            JSONObject json = new JSONObject(data);
            bean.access_token = json.optString("access_token");
            bean.sdk_login = json.optInt("sdk_login");
            bean.rn_bh = json.optInt("rn_bh");
            bean.service_center = json.optString("service_center");
            bean.agreement_user = json.optString("agreement_user");
            bean.agreement_privacy = json.optString("agreement_privacy");
            bean.isOpenFloatView = flag(json, "isOpenFloatView");
            bean.isOpenRealName = flag(json, "isOpenRealName");
            bean.isForceRealName = flag(json, "isForceRealName");
            bean.isShowKf = flag(json, "isShowKf");
            bean.isHideAccountRegister = flag(json, "isHideAccountRegister");
            bean.isShowPhoneRegFrist = flag(json, "isShowPhoneRegFrist");
        } catch (JSONException e) {
            Logger.e(e);
        }
        bean.isEmulator = isEmulator() ? 1 : 0;
        return bean;
    }

    /** A flag may come as a boolean or as 0/1. */
    private static boolean flag(JSONObject json, String key) {
        // opt gives null for a missing key; null is not a Number, so it falls through to
        // optBoolean and the flag reads false.
        Object value = json.opt(key);
        if (value instanceof Number) {
            // Any nonzero number counts as on: 1 and 2 give true, 0 gives false, and 0.5 gives
            // false because intValue truncates it to 0.
            return ((Number) value).intValue() != 0;
        }
        return json.optBoolean(key);
    }

    private static boolean isEmulator() {
        // Any one match counts as an emulator; the last check needs both BRAND and DEVICE to start
        // with "generic", so one generic value alone is not enough.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk_gphone")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    @Override
    public String toString() {
        // Prints every field, including the device-derived isEmulator and the isSwitchAccount
        // state.
        return "InitBean{access_token='" + access_token + "', sdk_login=" + sdk_login
                + ", rn_bh=" + rn_bh + ", service_center='" + service_center
                + "', agreement_user='" + agreement_user + "', agreement_privacy='" + agreement_privacy
                + "', isOpenFloatView=" + isOpenFloatView + ", isOpenRealName=" + isOpenRealName
                + ", isForceRealName=" + isForceRealName + ", isShowKf=" + isShowKf
                + ", isHideAccountRegister=" + isHideAccountRegister
                + ", isShowPhoneRegFrist=" + isShowPhoneRegFrist + ", isEmulator=" + isEmulator
                + ", isSwitchAccount=" + isSwitchAccount + '}';
    }
}
