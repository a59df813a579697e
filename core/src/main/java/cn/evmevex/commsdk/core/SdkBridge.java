/*
 * Exposes the SDK's public API to the host game as a thin facade. The constructor builds one
 * SdkFacade from the given Context and refreshes the network host through NetworkConfig. Every
 * other method passes its arguments unchanged to that instance and returns its result. No state is
 * held beyond the single impl reference, so behaviour and call-order rules all come from
 * SdkFacade. Several public names differ from the facade methods they call: charge calls pay,
 * initialize calls initSdk and setLogoutListener calls setLogoutCallback.
 */
package cn.evmevex.commsdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.impl.SdkFacade;
import cn.evmevex.commsdk.core.network.NetworkConfig;

import java.util.List;

import org.json.JSONObject;

public final class SdkBridge {

    /**
     * Set once in the constructor and never reassigned, so all calls on one bridge share the same
     * facade state.
     */
    private SdkFacade impl = null;

    public SdkBridge(Context context) {
        // Both steps run on every construction, so creating a second bridge creates a second,
        // separate facade.
        impl = new SdkFacade(context);
        NetworkConfig.refreshHost(context);
    }

    public void attachBaseContext(Application application, Context baseContext) {
        impl.onAttachBaseContext(application, baseContext);
    }

    /**
     * 初始化方法
     *
     * @param application
     */
    public void initApplication(Application application) {
        impl.initApplication(application);
    }

    /**
     * 初始化协议
     *
     * @param activity
     * @param callback
     */
    public void initAgreement(Activity activity, ICallback callback) {
        // Forwards to the facade's setLoginCallback with the same activity and callback; no other
        // agreement step runs in this class.
        impl.setLoginCallback(activity, callback);
    }

    /**
     * 初始化方法
     */
    public void initialize(Activity activity, ICallback initCallback) {
        impl.initSdk(activity, initCallback);
    }


    public void setLogoutListener(Activity activity, ICallback logoutCallback) {
        impl.setLogoutCallback(activity, logoutCallback);
    }

    public void reportGameEvent(Activity activity, String event, JSONObject ext){
        impl.reportGameEvent(activity, event, ext);
    }

    /**
     * SDK登陆
     */
    public void login(Activity activity, ICallback loginCallback) {
        impl.login(activity, loginCallback);
    }

    /**
     * SDK登出
     */
    public void logout() {
        impl.logout();
    }

    /**
     * 支付充值
     *
     * @param activity
     * @param payInfo
     * @param callback
     */
    public void charge(Activity activity, SdkChargeInfo payInfo, ICallback callback) {
        // The public charge name maps to the facade's pay; the outcome reaches the caller only
        // through callback, since nothing is returned.
        impl.pay(activity, payInfo, callback);
    }

    /**
     * 提交角色信息
     */
    public void uploadRoleInfo(Activity activity, String event, SdkRoleInfo roleInfo) {
        impl.uploadRoleInfo(activity, event, roleInfo);
    }


    /**
     * 是否有退出界面
     */
    public boolean hasExitView(Activity activity) {
        return impl.hasExitView(activity);
    }

    /**
     * SDK主动调用退出界面
     */
    public void openExitView(Activity activity, ICallback callback) {
        impl.openExitView(activity, callback);
    }

    /**
     * 分享
     *
     * @param activity
     * @param sdkInfo
     * @param callback
     */
    public void shareToSdk(Activity activity, ShareSdkInfo sdkInfo, ICallback callback) {
        impl.shareToSdk(activity, sdkInfo, callback);
    }

    /**
     * 获取oaid
     */
    public String getOaid() {
        return impl.getOaid();
    }

    public void requestPermission(Activity activity, List<String> permissions, ICallback callback) {
        // Forwards to requestExtendPermission with the list exactly as given, so how an empty or
        // null list behaves is decided by the facade.
        impl.requestExtendPermission(activity, permissions, callback);
    }

    /*#################################################################*/
    /**
     * 以下为生命周期方法
     */

    /**
     * SDK生命周期方法
     */
    public void onStart(Activity activity) {
        // Each lifecycle method below passes the Activity and its other arguments straight to the
        // same-named facade method, with no filtering or reordering.
        impl.onStart(activity);
    }

    public void onRestart(Activity activity) {
        impl.onRestart(activity);
    }

    public void onResume(Activity activity) {
        impl.onResume(activity);
    }

    public void onPause(Activity activity) {
        impl.onPause(activity);
    }

    public void onStop(Activity activity) {
        impl.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        impl.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        impl.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        impl.onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        impl.onConfigurationChanged(activity, newConfig);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        impl.onCreate(activity, savedInstanceState);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        impl.onWindowFocusChanged(activity, hasFocus);
    }
    /*#################################################################*/


}
