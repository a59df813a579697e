package cn.evmevex.commsdk.base.internal.feature;

import android.app.Activity;
import android.content.Context;

import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;

import org.json.JSONObject;

/**
 * A channel's features. The core calls them by reflection on cn.evmevex.commsdk.ChannelSdkImpl.
 */
public interface IFeature {
    void initialize(Activity activity, ICallback initCallback);

    void initializeSuccess(Activity activity, int loginStatus);

    void setLogoutListener(Activity activity, ICallback logoutCallback);

    void login(Activity activity, InitBean initBean, ICallback loginCallback);

    void logout();

    boolean hasExitView(Activity activity);

    void openExitView(Activity activity, ICallback exitCallback);

    void uploadRoleInfo(Activity activity, String dataType, SdkRoleInfo roleInfo);

    void reportGameEvent(Activity activity, String eventName, JSONObject data);

    void initMsaDeviceIds(Context context, IMsaDeviceCallback callback);

    String getChannelOcfg(Activity activity);

    /** A channel without share needs no code of its own: the share is then not made. */
    default void shareToSdk(Activity activity, ShareSdkInfo shareInfo, ICallback callback) {
    }
}
