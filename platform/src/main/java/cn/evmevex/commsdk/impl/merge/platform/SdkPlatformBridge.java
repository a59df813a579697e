/*
 * Forwards every call from the feature, lifecycle, application and order interfaces to one
 * HnyyFeatureImpl built in the constructor. Each method passes its arguments unchanged and returns
 * whatever the delegate returns, with no checks, state or extra logic of its own. The order of
 * calls (attach, init, login, pay, lifecycle events) is therefore set entirely by the caller and
 * the delegate. To change behaviour, edit the delegate; the bridge only maps interface methods
 * onto it.
 */
package cn.evmevex.commsdk.impl.merge.platform;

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
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;

import org.json.JSONObject;

public class SdkPlatformBridge implements IFeature, ILifeCycle, IApplication, IOrder {
    /**
     * The single delegate that every method dereferences; it is assigned once in the constructor
     * and never replaced, so all calls reach the same instance.
     */
    private HnyyFeatureImpl platformImpl;

    /**
     * Builds the delegate from the given context; if the HnyyFeatureImpl constructor throws, the
     * exception propagates and no bridge exists.
     */
    public SdkPlatformBridge(Context context) {
        this.platformImpl = null;
        this.platformImpl = new HnyyFeatureImpl(context);
    }

    @Override
    public void attachBaseContext(Application application, Context context) {
        this.platformImpl.attachBaseContext(application, context);
    }

    @Override
    public void initApplication(Application application) {
        this.platformImpl.initApplication(application);
    }

    @Override
    public void initialize(Activity activity, ICallback callback) {
        // Results of initialisation come back only through the callback handed to the delegate;
        // this method itself reports nothing.
        this.platformImpl.initialize(activity, callback);
    }

    @Override
    public void initializeSuccess(Activity activity, int code) {
        this.platformImpl.initializeSuccess(activity, code);
    }

    @Override
    public void setLogoutListener(Activity activity, ICallback callback) {
        this.platformImpl.setLogoutListener(activity, callback);
    }

    @Override
    public void login(Activity activity, InitBean bean, ICallback callback) {
        this.platformImpl.login(activity, bean, callback);
    }

    @Override
    public void logout() {
        this.platformImpl.logout();
    }

    @Override
    public boolean hasExitView(Activity activity) {
        // Returns the delegate's answer directly; callers typically check this before
        // openExitView, but the bridge does not tie the two together.
        return this.platformImpl.hasExitView(activity);
    }

    @Override
    public void openExitView(Activity activity, ICallback callback) {
        this.platformImpl.openExitView(activity, callback);
    }

    @Override
    public void uploadRoleInfo(Activity activity, String dataType, SdkRoleInfo roleInfo) {
        this.platformImpl.uploadRoleInfo(activity, dataType, roleInfo);
    }

    @Override
    public void reportGameEvent(Activity activity, String eventName, JSONObject data) {
        this.platformImpl.reportGameEvent(activity, eventName, data);
    }

    @Override
    public void initMsaDeviceIds(Context context, IMsaDeviceCallback msaDeviceCallback) {
        this.platformImpl.initMsaDeviceIds(context, msaDeviceCallback);
    }

    @Override
    public String getChannelOcfg(Activity activity) {
        // Any value the delegate returns, including null, reaches the caller unchanged.
        return this.platformImpl.getChannelOcfg(activity);
    }

    @Override
    public void onStart(Activity activity) {
        this.platformImpl.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        this.platformImpl.onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        this.platformImpl.onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        this.platformImpl.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        this.platformImpl.onStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Request and result codes are passed raw; matching them to a delegate request is left to
        // the delegate.
        this.platformImpl.onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        this.platformImpl.onNewIntent(activity, intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        this.platformImpl.onConfigurationChanged(activity, configuration);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        this.platformImpl.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onDestroy(Activity activity) {
        this.platformImpl.onDestroy(activity);
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        this.platformImpl.onCreate(activity, bundle);
    }

    @Override // cn.evmevex.commsdk.base.internal.feature.IOrder
    public void startPay(Activity activity, SdkOrderInfo sdkOrderInfo, ICallback callback) {
        this.platformImpl.startPay(activity, sdkOrderInfo, callback);
    }

    @Override
    public String getChannelOrderExt() {
        // Returns the delegate's order extension string unchanged.
        return this.platformImpl.getChannelOrderExt();
    }
}
