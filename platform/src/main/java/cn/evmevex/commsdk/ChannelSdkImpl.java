/*
 * Forwards each feature, lifecycle, application and order call, with the same arguments, to one
 * SdkPlatformImpl obtained in the constructor, and returns its results unchanged. No call order is
 * checked here. Application hooks, activity callbacks, login, pay and share reach impl in whatever
 * order the host invokes them. Any needed sequencing, such as initializing before login or pay,
 * has to be kept by the caller or by impl.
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
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;
import cn.evmevex.commsdk.base.internal.feature.IApplication;
import cn.evmevex.commsdk.base.internal.feature.IFeature;
import cn.evmevex.commsdk.base.internal.feature.ILifeCycle;
import cn.evmevex.commsdk.base.internal.feature.IOrder;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;

import org.json.JSONObject;

/**
 * Sdk核心功能类
 */
public class ChannelSdkImpl implements IFeature, ILifeCycle, IApplication, IOrder {
    /**
     * Assigned once in the constructor and never reassigned, so the null initializer is
     * overwritten before any method can run; every method below dereferences it without a check.
     */
    private SdkPlatformImpl impl = null;

    /**
     * Uses the SdkPlatformImpl singleton the screens use; this bridge keeps no other state and adds
     * no logic of its own.
     */
    public ChannelSdkImpl(Context context) {
        // Only this Context reaches getInstance; the Activity or Application arguments of later
        // calls are passed per call instead.
        impl = SdkPlatformImpl.getInstance(context);
    }

    /**
     * The Application-level hooks take the Application as given; nothing here stores it.
     */
    @Override
    public void attachBaseContext(Application application, Context context) {
        impl.attachBaseContext(application, context);
    }

    @Override
    public void initApplication(Application application) {
        impl.initApplication(application);
    }

    @Override
    public void initialize(Activity activity, ICallback callback) {
        impl.initialize(activity, callback);
    }

    @Override
    public void initializeSuccess(Activity activity, int code) {
        impl.initializeSuccess(activity, code);
    }

    @Override
    public void setLogoutListener(Activity activity, ICallback callback) {
        impl.setLogoutListener(activity, callback);
    }

    @Override
    public void login(Activity activity, InitBean data, ICallback callback) {
        impl.login(activity, data, callback);
    }

    @Override
    public void logout() {
        impl.logout();
    }

    /**
     * The boolean comes straight from impl with no default or caching, so it reflects impl's state
     * at the moment of the call.
     */
    @Override
    public boolean hasExitView(Activity activity) {
        return impl.hasExitView(activity);
    }

    @Override
    public void openExitView(Activity activity, ICallback callback) {
        impl.openExitView(activity, callback);
    }

    @Override
    public void uploadRoleInfo(Activity activity, String eventName, SdkRoleInfo roleInfo) {
        impl.uploadRoleInfo(activity, eventName, roleInfo);
    }

    @Override
    public void reportGameEvent(Activity activity, String eventName, JSONObject object) {
        impl.reportGameEvent(activity, eventName, object);
    }

    /**
     * Device identifiers are delivered asynchronously through the callback, not returned.
     */
    @Override
    public void initMsaDeviceIds(Context context, IMsaDeviceCallback callback) {
        impl.initMsaDeviceIds(context, callback);
    }

    /**
     * The string is whatever impl returns; no defaulting or trimming is applied here.
     */
    @Override
    public String getChannelOcfg(Activity activity) {
        return impl.getChannelOcfg(activity);
    }

    @Override
    public void shareToSdk(Activity activity, ShareSdkInfo info, ICallback callback) {
        impl.shareToSdk(activity, info, callback);
    }

    /**
     * Each activity callback below passes the same Activity instance through, so impl can tell
     * which screen the event belongs to.
     */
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

    /**
     * Request and result codes are not filtered here; impl receives every activity result and must
     * ignore codes it does not own.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        impl.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        impl.onNewIntent(activity, intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        impl.onConfigurationChanged(activity, newConfig);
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
    public void onCreate(Activity activity, Bundle bundle) {
        impl.onCreate(activity, bundle);
    }

    /**
     * The payment outcome is delivered through payCallback; this method returns nothing.
     */
    @Override
    public void startPay(Activity activity, SdkOrderInfo sdkOrderInfo, ICallback payCallback) {
        impl.startPay(activity ,sdkOrderInfo, payCallback);
    }

    @Override
    public String getChannelOrderExt() {
        // Unlike getChannelOcfg, this takes no Activity, so the value cannot depend on the current
        // screen.
        return impl.getChannelOrderExt();
    }
}
