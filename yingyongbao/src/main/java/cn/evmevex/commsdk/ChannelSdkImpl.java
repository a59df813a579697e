/*
 * Passes each call the game makes straight through to one ChannelBridgeImpl built in the
 * constructor, with the arguments unchanged. The calls cover application setup, init, login,
 * logout, exit, role and event reporting, device IDs, Activity lifecycle and payment. The one
 * exception is getChannelOcfg, which answers on its own with null. This class adds no checks and
 * keeps no state besides the bridge, so call order, results and failures are whatever the bridge
 * does.
 */
package cn.evmevex.commsdk;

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
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ChannelBridgeImpl;

import org.json.JSONObject;

public class ChannelSdkImpl implements IFeature, ILifeCycle, IApplication, IOrder {
    /**
     * Holds the single bridge. It is assigned in the constructor and never replaced, so every
     * delegating method relies on construction having finished.
     */
    private ChannelBridgeImpl impl = null;

    /**
     * The Context is only handed on to the bridge's constructor. The null check always passes
     * because the field starts as null, so each wrapper gets its own bridge.
     */
    public ChannelSdkImpl(Context context) {
        if (null == impl) {
            impl = new ChannelBridgeImpl(context);
        }
    }

    @Override
    public void attachBaseContext(Application application, Context base) {
        // Runs during Application setup, before any Activity exists. The bridge's version of this
        // step does nothing.
        impl.attachBaseContext(application, base);
    }

    @Override
    public void initApplication(Application application) {
        impl.initApplication(application);
    }

    @Override
    public void initialize(Activity activity, ICallback initCallback) {
        // The bridge's initialize is empty, so nothing is set up and initCallback is not called
        // from this path.
        impl.initialize(activity, initCallback);
    }

    @Override
    public void initializeSuccess(Activity activity, int loginStatus) {
        // YSDK setup actually starts here, in the bridge's initializeSuccess, rather than in
        // initialize.
        impl.initializeSuccess(activity, loginStatus);
    }

    @Override
    public void setLogoutListener(Activity activity, ICallback logoutCallback) {
        impl.setLogoutListener(activity, logoutCallback);
    }

    @Override
    public void login(Activity activity, InitBean initBean, ICallback loginCallback) {
        impl.login(activity, initBean, loginCallback);
    }

    @Override
    public void logout() {
        impl.logout();
    }

    @Override
    public boolean hasExitView(Activity activity) {
        // The bridge answers false, and its openExitView reports exit at once with code 1.
        return impl.hasExitView(activity);
    }

    @Override
    public void openExitView(Activity activity, ICallback exitCallback) {
        impl.openExitView(activity, exitCallback);
    }

    @Override
    public void uploadRoleInfo(Activity activity, String dataType, SdkRoleInfo roleInfo) {
        impl.uploadRoleInfo(activity, dataType, roleInfo);
    }

    @Override
    public void reportGameEvent(Activity activity, String eventName, JSONObject jsonObject) {
        impl.reportGameEvent(activity, eventName, jsonObject);
    }

    @Override
    public void initMsaDeviceIds(Context context, IMsaDeviceCallback iMsaDeviceCallback) {
        impl.initMsaDeviceIds(context, iMsaDeviceCallback);
    }

    @Override
    public String getChannelOcfg(Activity activity) {
        // Returns null without asking the bridge, whose own getChannelOcfg also returns null.
        return null;
    }

    @Override
    public void onStart(Activity activity) {
        impl.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        impl.onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        impl.onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        impl.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        impl.onStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Of the lifecycle callbacks, the bridge acts only on this one and forwards the result to
        // YSDK. The others reach empty bridge methods.
        impl.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        impl.onNewIntent(activity, intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newconfig) {
        impl.onConfigurationChanged(activity, newconfig);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        impl.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onDestroy(Activity activity) {
        impl.onDestroy(activity);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        impl.onCreate(activity, savedInstanceState);
    }

    @Override
    public void startPay(Activity activity, SdkOrderInfo sdkOrderInfo, ICallback payCallback) {
        // The bridge reports the outcome through payCallback: 1 on success and -1 on failure or on
        // a bad order ext.
        impl.startPay(activity, sdkOrderInfo, payCallback);
    }

    @Override
    public String getChannelOrderExt() {
        // The bridge returns null here, so callers get no order extension.
        return impl.getChannelOrderExt();
    }
}
