/*
 * Connects the game-facing SDK interfaces to the platform's own screens and services: lifecycle,
 * role, event and payment calls go to AdvertiseManager, and share calls go to ShareSdk. The class
 * also opens the login activity and the exit, pay, real-name and email dialogs. State is shared
 * through static fields. Activity is set by initialize or initializeSuccess, and initConfig is set
 * by login; both must be set before logout, the float methods or the login-completion chain run.
 * After login, loginSuccess leads to operateRealNameDialog, then startLoginOperation, which shows
 * the float, answers the game, starts the online heartbeat, reports the login and may open the
 * email dialog.
 */
package cn.evmevex.commsdk.merge.platform.view.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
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
import cn.evmevex.commsdk.merge.platform.advertisement.AdvertiseManager;
import cn.evmevex.commsdk.merge.channel.msa.MsaDeviceHandler;
import cn.evmevex.commsdk.merge.platform.share.ShareSdk;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.dialog.CustomExitGameDialog;
import cn.evmevex.commsdk.merge.platform.view.dialog.EmailDialog;
import cn.evmevex.commsdk.merge.platform.view.dialog.HnPayDialog;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.impl.merge.platform.hnqj.floating.FloatManager;
import cn.evmevex.support.scheduler.ScheduledWorker;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:多渠道SDK的管理类
 */
public class SdkPlatformImpl implements IFeature,
        ILifeCycle,
        IApplication,
        IOrder {
    /**
     * The last activity passed to initialize or initializeSuccess; the float methods, logout, the
     * heartbeat and the email dialog all run against it.
     */
    private static Activity activity;
    public static LoginViewModel loginViewModel;

    /**
     * Set on each login call; logout, showFloat and the real-name flow read its flags, and the
     * heartbeat reads its interval rn_bh.
     */
    public static InitBean initConfig;

    /**
     * Non-null once a heartbeat has been started; logout uses that to decide whether to send the
     * offline report.
     */
    public static ScheduledWorker sScheduledWorker;

    /**
     * Stored by setLogoutListener.
     */
    public ICallback logoutCallback;

    private static SdkPlatformImpl manager;


    /**
     * Lazily creates one shared instance; the context given on the first call is the one passed to
     * the constructor.
     */
    public static SdkPlatformImpl getInstance(Context context) {

        if (manager == null) {
            synchronized (SdkPlatformImpl.class) {
                if (manager == null) {
                    manager = new SdkPlatformImpl(context);
                }
            }
        }
        return manager;
    }

    public SdkPlatformImpl(Context context) {

    }


    @Override
    public void attachBaseContext(Application application, Context base) {

    }

    @Override
    public void initApplication(Application application) {
        // Advertising setup that must happen at application start, before any activity exists.
        AdvertiseManager.defaultManager(application).advertiseInitInApplication(application);
    }

    @Override
    public void initialize(Activity activity, ICallback callback) {
        // Only records the activity here; advertising and share setup wait for initializeSuccess.
        SdkPlatformImpl.activity = activity;
    }

    @Override
    public void initializeSuccess(Activity activity, int userFlag) {
        SdkPlatformImpl.activity = activity;
        AdvertiseManager.defaultManager(activity).advertiseInit(activity);
        ShareSdk.getInstance(activity).shareSdkInit(activity);
    }

    @Override
    public void setLogoutListener(Activity activity, ICallback callback) {
        this.logoutCallback = callback;
    }

    @Override
    public void login(Activity activity, InitBean initConfig, ICallback callback) {
        // Stored statically so logout and the login-completion chain can read the same
        // configuration later.
        SdkPlatformImpl.initConfig = initConfig;
        //设置实现方LoginViewModel
        loginViewModel = new LoginViewModel(callback);
        // Login continues in YYXXLoginActivity with the game's callback; completion later comes
        // through loginSuccess.
        YYXXLoginActivity.start(activity, callback);
    }

    @Override
    public void logout() {
        // The session value is read before reset() so the offline report still carries the session
        // that was active.
        String si = SdkLoginInfo.getInstance().rn_si;
        SdkLoginInfo.getInstance().reset();
        hideFloat();

        // Marks the next login as an account switch; login must have run first or initConfig is
        // null here.
        initConfig.isSwitchAccount = true;

        // Only a session whose heartbeat was started gets an offline report; the heartbeat is
        // stopped before the report is sent.
        if (sScheduledWorker != null) {
            sScheduledWorker.cancel();

            // 下线协议
            SdkRequest.getInstance().uploadUserOnlineAction(activity, "0", si, new IRequestCallback() {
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

    }

    @Override
    public boolean hasExitView(Activity activity) {
        // Returns true, so openExitView shows the platform's own exit dialog for every activity.
        return true;
    }

    @Override
    public void openExitView(final Activity activity, final ICallback callback) {
        if (hasExitView(activity)) {
            CustomExitGameDialog.Builder builder = new CustomExitGameDialog.Builder(activity);
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Result 1 tells the game the player chose to exit.
                    callback.onResult(1, activity.getString(ResourceUtil.getStringId(activity, "yyxx_ui_exit_game")));
                    dialog.dismiss();
                }
            });
            builder.setnegativeButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Result -1 tells the game the player chose to keep playing.
                    callback.onResult(-1, activity.getString(ResourceUtil.getStringId(activity, "yyxx_ui_continue_game")));
                    dialog.dismiss();
                }
            });
            builder.Create().show();
        } else {
            callback.onResult(1, activity.getString(ResourceUtil.getStringId(activity, "yyxx_ui_open_cp_exit_view")));
        }
    }

    @Override
    public void uploadRoleInfo(Activity activity, String gid, SdkRoleInfo sdkRoleInfo) {
        AdvertiseManager.defaultManager(activity).upLoadRoleInfo(activity, gid, sdkRoleInfo);
    }

    @Override
    public void reportGameEvent(Activity activity, String eventName, JSONObject jsonObject) {
        AdvertiseManager.defaultManager(activity).reportAdEvent(eventName, jsonObject);
    }

    @Override
    public void initMsaDeviceIds(Context context, final IMsaDeviceCallback iMsaDeviceCallback) {
        MsaDeviceHandler.initMsaDeviceIds(context, iMsaDeviceCallback);
    }

    @Override
    public String getChannelOcfg(Activity activity) {
        // No channel configuration string is provided; callers receive null.
        return null;
    }

    @Override
    public void shareToSdk(Activity activity, ShareSdkInfo shareSdkInfo, ICallback callback) {
        ShareSdk.getInstance(activity).shareToSdk(activity, shareSdkInfo, callback);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        AdvertiseManager.defaultManager(activity).onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        AdvertiseManager.defaultManager(activity).onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ShareSdk.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Posts the float release to the UI thread before the heartbeat is cancelled and
        // advertising is torn down. Unlike logout, no offline report is sent here.
        releaseFloat();

        if (sScheduledWorker != null) {
            sScheduledWorker.cancel();
        }
        AdvertiseManager.defaultManager(activity).onDestory(activity);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    // 悬浮窗操作需在UI线程执行
    public void showFloat() {
        // The float is shown only when the configuration enables it; hideFloat and releaseFloat do
        // not check this flag.
        if (!initConfig.isOpenFloatView) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance(activity).show();
            }
        });
    }

    public void hideFloat() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance(activity).hide();
            }
        });
    }

    public void releaseFloat() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance(activity).release();
            }
        });
    }

    public void loginSuccess() {
        // Entry point after a successful login; it goes through the real-name check before the
        // game is answered.
        operateRealNameDialog(activity);
    }


    // -----------------------循环逻辑相关---------------------------------//

    //开始在线上报计时任务
    private void startRoleOnlineWorker() {
        // Without a session value there is nothing to report, so no heartbeat starts.
        if (TextUtils.isEmpty(SdkLoginInfo.getInstance().rn_si)) {
            Logger.i(" rn_si is null");
            return;
        }
        if (sScheduledWorker == null) {
            // The worker is created once and reused across logins; later logins only cancel and
            // reschedule it.
            sScheduledWorker = new ScheduledWorker(1);
        }
        //先移除任务
        sScheduledWorker.cancel();
        //开始循环任务
        final int rn_bh = initConfig.rn_bh;
        Logger.i(" ------ 开始防沉迷计时任务  : " + rn_bh);

        // With rn_bh = 60 the first report goes out 60 seconds after scheduling, then at 120 s,
        // 180 s and so on. Action "2" is the heartbeat, while logout sends "0".
        sScheduledWorker.invokeAtFixedRate(new Runnable() {
                                               @Override
                                               public void run() {
                                                   Logger.i(" ------ 用户角色心跳 ------");

                                                   // rn_si is read on every tick instead of being
                                                   // captured, so each report uses the current session
                                                   // value.
                                                   SdkRequest.getInstance().uploadUserOnlineAction(activity, "2", SdkLoginInfo.getInstance().rn_si, new IRequestCallback() {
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
                                           },
                rn_bh, rn_bh, TimeUnit.SECONDS);  // 每隔 rn_bh 秒执行一次
    }


    @Override
    public void startPay(final Activity activity, final SdkOrderInfo sdkOrderInfo, final ICallback callback) {

        // Payment goes through HnPayDialog only when the order carries a web pay URL; otherwise
        // nothing happens and the game's callback is not called.
        if (!TextUtils.isEmpty(sdkOrderInfo.getPay_web_url())) {

            // Reports the start of payment to advertising before the pay page opens.
            AdvertiseManager.defaultManager(activity).callPayment(activity, sdkOrderInfo);
            HnPayDialog hnPayDialog = new HnPayDialog(activity, ResourceUtil.getStyleId(activity, "yyxx_ui_base_dialog"), sdkOrderInfo, new ICallback() {
                @Override
                public void onResult(int result, String msg) {
                    // A result of 1 means the order query answered, and msg holds its JSON body;
                    // any other result is reported to the game as 400.
                    if (result == 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            // A missing order_status reads as 0 and is reported as cancelled. For
                            // example, {"order_status":1} gives 1 "支付成功" and also reports
                            // paymentFinish.
                            int status = jsonObject.optInt("order_status", 0);
                            if (status == 1) {
                                callback.onResult(1, "支付成功");
                                AdvertiseManager.defaultManager(activity).paymentFinish(activity, sdkOrderInfo);
                            } else {
                                callback.onResult(-1, "支付取消");
                            }
                        } catch (JSONException e) {
                            // When msg is not valid JSON the error is only printed, and the game's
                            // callback is not invoked for this payment.
                            e.printStackTrace();
                        }

                    } else {
                        callback.onResult(400, "订单查询失败");
                    }

                }
            });

            hnPayDialog.show();
        }

    }

    public String getChannelOrderExt() {
        // Returns an empty string, not null.
        return "";
    }

    void operateRealNameDialog(final Activity activity) {
        // The real-name page opens only when real-name is enabled and the account is not yet
        // verified; otherwise login completes at once.
        if (initConfig.isOpenRealName && !SdkLoginInfo.getInstance().isVefityRealName) {
            // The page loads the account's authentication data, and isForceRealName is passed as
            // the last argument.
            WvPageListDialog wvPageListDialog = new WvPageListDialog(activity, ResourceUtil.getStyleId(activity, "yyxx_ui_half_black_dialog"), SdkLoginInfo.getInstance().authentication, new WvPageListDialog.OnClosePageListener() {
                @Override
                public void onClose() {
                }

                @Override
                public void onDissmiss() {
                    // Login completes only when the dialog is dismissed; onClose and
                    // onRealNameSuccess do nothing on their own. The page dismisses it on the
                    // WebView's JavaScript thread, so the game is answered on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startLoginOperation();
                        }
                    });
                }

                @Override
                public void onRealNameSuccess() {

                }
            }, initConfig.isForceRealName);
            wvPageListDialog.show();
        } else {
            startLoginOperation();
        }
    }

    void startLoginOperation() {
        // The float is shown before the game is told that login succeeded.
        showFloat();


        // The game is answered through the callback held statically by LoginViewModel, with result
        // 1 and the login token as message.
        LoginViewModel.mImplCallback.onResult(1, SdkLoginInfo.getInstance().token);

        //开始循环在线上报
        startRoleOnlineWorker();
        //自主定义登陆上报数据
        AdvertiseManager.defaultManager(activity).login(activity, SdkLoginInfo.getInstance().uname);
        // Called last, after the heartbeat and the advertising login report.
        openEmailDialog();
    }

    void openEmailDialog() {
        // Only accounts with an email value get the dialog.
        if (TextUtils.isEmpty(SdkLoginInfo.getInstance().solo_email)) {
            return;
        }
        // Dialogs must be built on the UI thread, and this method can be reached from the
        // real-name dialog's dismissal path.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EmailDialog emailDialog = new EmailDialog(activity, ResourceUtil.getStyleId(activity, "yyxx_ui_half_black_dialog"), SdkLoginInfo.getInstance().solo_email);
                emailDialog.show();
            }
        });
    }
}
