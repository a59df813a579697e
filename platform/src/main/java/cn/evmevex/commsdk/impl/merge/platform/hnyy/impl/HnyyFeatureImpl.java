/*
 * Channel feature bridge that drives login, a real-name check, a floating menu, an online
 * heartbeat, exit confirmation and web payment through SDK dialogs and requests. login stores the
 * InitBean and opens HNYYLoginActivity. verifyRealNameAndStart then runs checkRealName, which
 * reaches onLoginSuccess either directly or when the real-name dialog is dismissed. onLoginSuccess
 * shows the floating menu, reports the token, starts the heartbeat and may show an email dialog.
 * State lives in static fields shared by all instances: initialize or initializeSuccess must set
 * currentActivity, and login must set initBean, before the floating-menu, heartbeat, logout and
 * real-name paths run.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.impl;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.base.internal.feature.IApplication;
import cn.evmevex.commsdk.base.internal.feature.IFeature;
import cn.evmevex.commsdk.base.internal.feature.ILifeCycle;
import cn.evmevex.commsdk.base.internal.feature.IOrder;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.network.SdkRequest;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.HNYYLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog.ConfirmDialog;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog.PayDialog;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog.SoloEmailDialog;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.floating.FloatingMenuManager;
import cn.evmevex.commsdk.merge.channel.msa.MsaDeviceHandler;
import cn.evmevex.support.scheduler.ScheduledWorker;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HnyyFeatureImpl implements IFeature,ILifeCycle, IApplication,IOrder {

    /**
     * Set by initialize and initializeSuccess; every floating-menu call, heartbeat request and
     * email dialog runs against it.
     */
    private static Activity currentActivity;
    private static HnyyFeatureImpl instance;
    /**
     * Replaced on every login with a LoginViewModel wrapping that login's callback.
     */
    public static LoginViewModel loginViewModel;
    /**
     * Heartbeat scheduler shared across instances; created on the first startHeartbeat that passes
     * its rn_si check, and cancelled by logout and onDestroy.
     */
    public static ScheduledWorker scheduledWorker;
    private ICallback logoutCallback;

    /**
     * Double-checked creation under the class lock; the context only reaches the first
     * construction, and later calls return the same instance whatever context they pass.
     */
    public static HnyyFeatureImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (HnyyFeatureImpl.class) {
                if (instance == null) {
                    instance = new HnyyFeatureImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * The constructor ignores its context and is public, so direct construction also works, but
     * every instance shares the static state.
     */
    public HnyyFeatureImpl(Context context) {
    }

    @Override
    public String getChannelOrderExt() {
        return "";
    }


    @Override
    public void attachBaseContext(Application application,Context context) {

    }
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
    }


    @Override
    public void initApplication(Application application) {

    }
    @Override
    public void onStart(Activity activity){}
    @Override
    public void onRestart(Activity activity){}
    @Override
    public void onResume(Activity activity){}
    @Override
    public void onPause(Activity activity){}
    @Override
    public void onStop(Activity activity ){}
    /**
     * Tears down the floating menu on the UI thread and stops the heartbeat, without the offline
     * report that logout sends.
     */
    @Override
    public void onDestroy(Activity activity ){
        removeFloatingView();
        if(scheduledWorker != null){
            scheduledWorker.cancel();
        }
    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent){}
    @Override
    public void onNewIntent(Activity activity, Intent intent){ }
    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }
    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }
    @Override
    public void initialize(Activity activity, ICallback callback) {
        currentActivity = activity;
    }

    @Override
    public void initializeSuccess(Activity activity, int initId) {
       currentActivity = activity;
    }

    @Override
    public void setLogoutListener(final Activity activity, final ICallback callback) {
        this.logoutCallback = callback;
    }

    @Override
    public void login(Activity activity, InitBean bean, ICallback callback) {
        // Kept statically because logout, checkRealName, startHeartbeat and showFloatingView read
        // it later.
        initBean = bean;
        //显示登录窗口
        loginViewModel = new LoginViewModel(callback);
        HNYYLoginActivity.start(activity, callback);
    }
    public static InitBean initBean;
    @Override
    public void logout() {
        // Requires a prior login: initBean is dereferenced below and stays null until login stores
        // it.
        SdkLoginInfo.getInstance().reset();
        hideFloatingView();
        initBean.isSwitchAccount = true;

        // The offline report (status "0") is sent only when a heartbeat worker exists, that is
        // after startHeartbeat has passed its rn_si check at least once; heartbeats send "2".
        if(scheduledWorker != null){
            scheduledWorker.cancel();
            SdkRequest.getInstance().uploadUserOnlineAction(currentActivity,"0",
                    SdkLoginInfo.getInstance().rn_si, new IRequestCallback() {

                @Override
                public void onResponse(ResultInfo resultInfo) {
                    // Code 1 is logged as success and anything else as failure; the result is only
                    // logged.
                    if (resultInfo.code == 1) {
                        Logger.i("上报角色在线状态成功");
                    } else {
                        Logger.i("上报角色在线状态失败");
                    }
                }
            });
        }
    }

    /**
     * Returns true for any activity, so openExitView always takes the dialog branch.
     */
    public boolean hasExitView(Activity activity) {
        return true;
    }

    @Override
    public void openExitView(final Activity activity, final ICallback callback) {
        // 如果有扩展退出界面 则显示
        if (hasExitView(activity)) {
            // Confirm reports 1 with the exit-game text and cancel reports -1 with the
            // continue-game text; each dismisses the dialog after calling back.
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(
                    activity);
            builder.setPositiveButton(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 退出游戏
                    callback.onResult(
                            1,
                            activity.getString(ResourceUtil.getStringId(activity, "hnyy_exit_game")));
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 继续游戏
                    callback.onResult(
                            -1,
                            activity.getString(ResourceUtil.getStringId(activity, "hnyy_continue_game")));
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // 否则 不显示退出界面
            callback.onResult(1,
                    activity.getString(ResourceUtil.getStringId(activity, "hnyy_open_cp_exit_view")));
        }
    }

    @Override
    public void uploadRoleInfo(Activity activity, String eventType, SdkRoleInfo sdkRoleInfo) {

    }
    /**
     * Returns without scheduling when rn_si is null or empty, so no heartbeat runs for that login.
     */
    private void startHeartbeat() {
        // rn_si字段
        if (TextUtils.isEmpty(SdkLoginInfo.getInstance().rn_si)) {

            Logger.i(" rn_si is null");
            return;

        }


        if (scheduledWorker == null) {
            scheduledWorker = new ScheduledWorker(1);
        }

        // Any schedule left from an earlier login is cancelled before the new one is added.
        scheduledWorker.cancel();
        // rn_bh is both the initial delay and the period in seconds: with rn_bh = 60 the first
        // report goes out 60 s after login success and then every 60 s.
        final int rn_bh = initBean.rn_bh;
        Logger.i(" ------ 开始防沉迷计时任务  : " + rn_bh);
        scheduledWorker.invokeAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Logger.i(" ------ 用户角色心跳 ------" );
                // rn_si is read from SdkLoginInfo on each tick, not captured when scheduling.
                SdkRequest.getInstance().uploadUserOnlineAction(currentActivity,"2",
                        SdkLoginInfo.getInstance().rn_si, new IRequestCallback() {

                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        if (resultInfo.code == 1) {
                            Logger.i("上报角色在线状态成功");
                        } else {
                            Logger.i("上报角色在线状态失败");
                        }
                    }
                });
            }
        }, rn_bh, rn_bh, TimeUnit.SECONDS);
    }
    @Override
    public void reportGameEvent(Activity activity, String eventName, JSONObject jsonObject) {

    }

    @Override
    public void initMsaDeviceIds(Context context, IMsaDeviceCallback msaDeviceCallback) {
        MsaDeviceHandler.initMsaDeviceIds(context, msaDeviceCallback);
    }

    @Override
    public String getChannelOcfg(Activity activity) {
        return null;
    }

    /**
     * Does nothing when the bean disables the floating view; otherwise runOnUiThread moves the
     * show onto the activity's UI thread, so the call may come from any thread.
     */
    public void showFloatingView() {
        if (!initBean.isOpenFloatView) return;

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingMenuManager.getInstance(currentActivity).show();
            }
        });
    }

    /**
     * Hides regardless of isOpenFloatView, unlike showFloatingView.
     */
    public void hideFloatingView() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingMenuManager.getInstance(currentActivity).hide();
            }
        });
    }

    /**
     * Destroys rather than hides the menu; onDestroy uses this.
     */
    public void removeFloatingView() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingMenuManager.getInstance(currentActivity).destroy();
            }
        });
    }

    /**
     * 验证实名制 并开启功能
     */
    public void verifyRealNameAndStart() {
       // Runs the real-name check against the activity recorded by initialize or
       // initializeSuccess, not one supplied by the caller.
       checkRealName(currentActivity);
    }

    @Override
    public void startPay(final Activity activity , SdkOrderInfo sdkOrderInfo, final ICallback callback) {

        // With an empty pay URL no dialog opens and callback hears -1.
        if(TextUtils.isEmpty(sdkOrderInfo.getPay_web_url())){
            callback.onResult(-1, "支付取消");
            return;
        }
        // The dialog callback maps the order query: resultCode 1 carries a JSON body that is read
        // for order_status, and any other resultCode becomes 400 with the query-failed text.
        PayDialog payDialog = new PayDialog(activity, ResourceUtil.getStyleId(activity, "hnyy_base_dialog"), sdkOrderInfo, new ICallback() {
            @Override
            public void onResult(int resultCode, String result) {
                if(resultCode == 1){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        // A missing order_status defaults to 0, so only an explicit 1 counts as
                        // success: {"order_status":1} gives 1, while {"order_status":2} or {}
                        // gives -1.
                        int order_status = jsonObject.optInt("order_status", 0);
                        if(order_status == 1){
                            callback.onResult(1, "支付成功");
                        }else {
                            callback.onResult(-1, "支付取消");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else {
                    callback.onResult(400, "订单查询失败");
                }
            }
        });
        payDialog.show();
    }

    /**
     * 验证实名制
     */
    void checkRealName(final Activity activity) {
        // 不需要实名，或者已经验证了跳过验证。
        if (!initBean.isOpenRealName
                || SdkLoginInfo.getInstance().isVefityRealName) {

            onLoginSuccess();
        } else {

            // The dialog shows the authentication page from SdkLoginInfo and receives
            // isForceRealName. Login finishes in onDissmiss, so onLoginSuccess runs once the
            // dialog is dismissed; onClose and onRealNameSuccess do nothing here.
            WvPageListDialog dialog = new WvPageListDialog(activity, ResourceUtil
                    .getStyleId(activity,
                            "hnyy_half_black_dialog"), SdkLoginInfo
                    .getInstance().authentication,
                    new WvPageListDialog.OnClosePageListener() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onDissmiss() {
                            onLoginSuccess();
                        }
                        @Override
                        public void onRealNameSuccess() {}
                    },initBean.isForceRealName
            );
            dialog.show();
        }

    }

    /**
     * Order: floating menu first, then result 1 with the token through the static
     * LoginViewModel.mImplCallback rather than the loginViewModel field, then the heartbeat, then
     * the optional email dialog.
     */
    void onLoginSuccess() {
        showFloatingView();
        LoginViewModel.mImplCallback.onResult(1,SdkLoginInfo.getInstance().token);
        startHeartbeat();

        showSoloEmailDialog();
    }

    /**
     * 有 solo_email 时弹出邮箱弹窗
     */
    void showSoloEmailDialog() {
        // No dialog when solo_email is null or empty; otherwise it is built and shown on the UI
        // thread with the current activity.
        if (TextUtils.isEmpty(SdkLoginInfo.getInstance().solo_email)) {
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new SoloEmailDialog(currentActivity, ResourceUtil.getStyleId(currentActivity, "hnyy_half_black_dialog"), SdkLoginInfo.getInstance().solo_email);
                dialog.show();
            }
        });


    }
}
