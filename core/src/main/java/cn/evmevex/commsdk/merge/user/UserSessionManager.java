package cn.evmevex.commsdk.merge.user;

import android.text.TextUtils;

import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.utils.MMKVUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts logged in on this device, most recent first, kept as one JSON array in the MMKV
 * store user_info (MMKVUtils.userKV, opened by SdkBridge.initApplication).
 */
public class UserSessionManager {
    private static final String KEY_SESSIONS = "user_sessions";
    private static final UserSessionManager INSTANCE = new UserSessionManager();

    private UserSessionManager() {
    }

    public static UserSessionManager getInstance() {
        return INSTANCE;
    }

    /** The most recent account, or null when none is saved. */
    public synchronized UserSession getLocalLastSession() {
        ArrayList<UserSession> sessions = read();
        return sessions.isEmpty() ? null : sessions.get(0);
    }

    /** All saved accounts, most recent first, or null when none is saved. */
    public synchronized ArrayList<UserSession> getLocalSession() {
        ArrayList<UserSession> sessions = read();
        return sessions.isEmpty() ? null : sessions;
    }

    /** At most the 3 most recent accounts; empty, never null, when none is saved. */
    public synchronized ArrayList<UserSession> getLocalSessionLimit3() {
        ArrayList<UserSession> sessions = read();
        while (sessions.size() > 3) {
            sessions.remove(sessions.size() - 1);
        }
        return sessions;
    }

    /** Saves the account as the most recent one, replacing any saved account of the same name. */
    public synchronized void saveSession(UserSession session) {
        ArrayList<UserSession> sessions = read();
        remove(sessions, session.uname);
        sessions.add(0, session);
        write(sessions);
    }

    public synchronized void removeSession(String uname) {
        ArrayList<UserSession> sessions = read();
        remove(sessions, uname);
        write(sessions);
    }

    private static void remove(ArrayList<UserSession> sessions, String uname) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(sessions.get(i).uname, uname)) {
                sessions.remove(i);
            }
        }
    }

    private ArrayList<UserSession> read() {
        ArrayList<UserSession> sessions = new ArrayList<UserSession>();
        MMKV kv = MMKVUtils.getInstance().userKV;
        String text = kv == null ? "" : kv.decodeString(KEY_SESSIONS, "");
        if (TextUtils.isEmpty(text)) {
            return sessions;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                sessions.add(new UserSession(item.optString("uname"), item.optString("password"),
                        item.optString("login_token")));
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
        return sessions;
    }

    private void write(ArrayList<UserSession> sessions) {
        MMKV kv = MMKVUtils.getInstance().userKV;
        if (kv == null) {
            Logger.e("user_info store is not open, sessions not saved");
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (UserSession session : sessions) {
                JSONObject item = new JSONObject();
                item.put("uname", session.uname);
                item.put("password", session.password);
                item.put("login_token", session.login_token);
                array.put(item);
            }
        } catch (JSONException e) {
            Logger.e(e);
        }
        kv.encode(KEY_SESSIONS, array.toString());
    }
}
