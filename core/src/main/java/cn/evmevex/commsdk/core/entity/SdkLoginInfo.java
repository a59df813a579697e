/*
 * Process-wide holder for the fields of a login response. initLoginInfo fills it from a JSON
 * string. Each call first resets every field. It then copies authentication, user_center and
 * solo_email from the nested links object, and the other keys from the top level, each only when
 * that key is present. If the string is not valid JSON, the exception is caught and the holder
 * stays in its reset state.
 */
package cn.evmevex.commsdk.core.entity;

import android.text.TextUtils;

import cn.evmevex.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：登录实体
 */
public class SdkLoginInfo {

    /**
     * A single lazily created instance, built under double-checked locking, so every caller reads
     * the same login fields.
     */
    private static SdkLoginInfo instance;

    private SdkLoginInfo() {
    }

    public static SdkLoginInfo getInstance() {
        if (instance == null) {
            synchronized (SdkLoginInfo.class) {
                if (instance == null) {
                    instance = new SdkLoginInfo();
                }
            }
        }
        return instance;
    }

    public String authentication = "";
    public String user_center = "";
    public String solo_email = "";
    public String login_token = "";
    public String rn_si = "";
    public String uname = "";
    public String channel_uid = "";
    public String token = "";
    public boolean isVefityRealName = false; // 只判断是否需要实名认证，即authentication is null...

    /**
     * Clears all nine fields back to empty strings and false.
     */
    public void reset() {
        authentication = "";
        user_center = "";
        solo_email = "";
        login_token = "";
        rn_si = "";
        uname = "";
        token = "";
        channel_uid = "";
        isVefityRealName = false;
    }

    /**
     * 登录成功后初始化登录信息
     */
    public void initLoginInfo(String jsonStr) {
        // Resetting first means values from an earlier login never survive into a response that
        // lacks those keys.
        reset();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // 认证
            JSONObject jsonLinks = jsonObject.optJSONObject("links");
            if (null != jsonLinks) {
                String key_authentication = "authentication";
                if (JsonUtils.hasJsonKey(jsonLinks, key_authentication)) {
                    authentication = jsonLinks.optString(key_authentication);

                    // The flag becomes true only when the key exists but its value is empty. For
                    // example, {"links":{"authentication":""}} sets it, while a missing key or a
                    // non-empty link leaves it false.
                    if (TextUtils.isEmpty(authentication))
                        isVefityRealName = true;
                }

                String key_user_center = "user_center";
                if (JsonUtils.hasJsonKey(jsonLinks, key_user_center)) {
                    user_center = jsonLinks.optString(key_user_center);
                }

                String key_solo_email = "solo_email";
                if (JsonUtils.hasJsonKey(jsonLinks, key_solo_email)) {
                    solo_email = jsonLinks.optString(key_solo_email);
                }
            }
            // The remaining keys are read from the top level of the response, not from links. An
            // absent key keeps the empty string set by reset.
            String key_login_token = "login_token";
            if (JsonUtils.hasJsonKey(jsonObject, key_login_token)) {
                login_token = jsonObject.optString(key_login_token);
            }

            String key_rn_si = "rn_si";
            if (JsonUtils.hasJsonKey(jsonObject, key_rn_si)) {
                rn_si = jsonObject.optString(key_rn_si);
            }

            String key_uname = "uname";
            if (JsonUtils.hasJsonKey(jsonObject, key_uname)) {
                uname = jsonObject.optString(key_uname);
            }
            String key_token = "token";
            if (JsonUtils.hasJsonKey(jsonObject, key_token)) {
                token = jsonObject.optString(key_token);
            }
            String key_channel_uid = "channel_uid";
            if (JsonUtils.hasJsonKey(jsonObject, key_channel_uid)) {
                channel_uid = jsonObject.optString(key_channel_uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "SdkLoginInfo{" +
                "authentication='" + authentication + '\'' +
                ", user_center='" + user_center + '\'' +
                ", solo_email='" + solo_email + '\'' +
                ", login_token='" + login_token + '\'' +
                ", rn_si='" + rn_si + '\'' +
                ", uname='" + uname + '\'' +
                ", channel_uid='" + channel_uid + '\'' +
                ", token='" + token + '\'' +
                ", isVefityRealName=" + isVefityRealName +
                '}';
    }
}
