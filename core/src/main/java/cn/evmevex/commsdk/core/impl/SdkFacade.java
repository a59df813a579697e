/*
 * Routes game-facing SDK calls to two places: shared logic in CommonOperationManager and
 * DataPointManager, and the channel implementation reached by method name through
 * ChannelSdkBridge. Lifecycle and setup methods first make sure the channel object exists, then
 * forward their arguments unchanged. If the channel class cannot be loaded, forwarded calls do
 * nothing. Init calls the channel's initialize before the common initSdk2, and only a code 1 from
 * initSdk2 leads to initializeSuccess on the channel. Payment creates the order through
 * CommonOperationManager, then either hands the order to the channel or shows a web payment
 * dialog.
 */
package cn.evmevex.commsdk.core.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.common.CommonOperationManager;
import cn.evmevex.commsdk.core.datapoint.AppEventNames;
import cn.evmevex.commsdk.core.datapoint.DataPoint;
import cn.evmevex.commsdk.core.datapoint.DataPointManager;
import cn.evmevex.commsdk.core.ui.dialog.WebDialog;
import cn.evmevex.commsdk.core.utils.MMKVUtils;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.permission.IPermissionCallback;
import cn.evmevex.support.permission.PermissionKit;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkFacade {

    /**
     * Copy of the bridge's static instance. It stays null while the channel class fails to load,
     * so each guarded call retries the load.
     */
    private Object channelSdk;

    public SdkFacade(Context context) {
    }

    /**
     * Delegates to createChannelSdk, which reuses the static instance once it is built, so all
     * SdkFacade objects share one channel object.
     */
    private Object ensureChannelSdk(Context context) {
        if (channelSdk == null) {
            channelSdk = ChannelSdkBridge.createChannelSdk(context);
        }
        return channelSdk;
    }

    /**
     * Wraps the list in list order, so [A, B] gives {"permissions":["A","B"]}. Returns null only
     * if building the JSON throws.
     */
    private JSONObject buildPermissionJson(List<String> permissions) {
        try {
            JSONObject result = new JSONObject();
            JSONArray arr = new JSONArray();
            for (String permission : permissions) {
                arr.put(permission);
            }
            result.put("permissions", arr);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Zap logging is set up first. The channel is then created from the Application and receives
     * attachBaseContext before the device id request is forwarded.
     */
    public void onAttachBaseContext(Application application, Context context) {
        Logger.i("application   attachBaseContext ...");
        /**
         * zap 插桩
         */
        Logger.initZap(application);

        if (channelSdk == null) channelSdk = ensureChannelSdk(application);
        ChannelSdkBridge.invokeMethod("attachBaseContext",
                new Class[]{Application.class, Context.class}, new Object[]{application, context});
        // 获取设备识别码
        ChannelSdkBridge.invokeMethod("initMsaDeviceIds",
                new Class[]{Context.class, IMsaDeviceCallback.class},
                new Object[]{application, new IMsaDeviceCallback() {
                    @Override
                    public void onIdsRead(int code, String oaid, Map<String, String> infoMap) {
                        // Only code 0 stores the "oaid" entry of infoMap, and other codes leave
                        // the stored value as it was.
                        if (code == 0) {
                            CommonOperationManager.getInstance().setOaid(infoMap.get("oaid"));
                        }
                    }
                }});
    }

    public void initApplication(Application application) {
        Logger.i("initApplication ...");

        // MMKVUtils is initialized before any channel call here, and onDestroy releases it again.
        MMKVUtils.getInstance().init(application);

        // 渠道初始化
        if (channelSdk == null) channelSdk = ensureChannelSdk(application);
        ChannelSdkBridge.invokeMethod("initApplication",
                new Class[]{Application.class}, new Object[]{application});
    }

    /**
     * Runs CommonOperationManager's policy check with the callback; the channel is not called.
     */
    public void setLoginCallback(final Activity activity, final ICallback callback) {
        CommonOperationManager.getInstance().checkPolicy(activity, callback);
    }

    public void initSdk(final Activity activity, final ICallback callback) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod(
                "initialize",
                new Class[]{Activity.class, ICallback.class},
                new Object[]{activity, callback}
        );
        // The channel's config string is read right after initialize. It is null when the channel
        // is missing, the call throws, or the method returns null, and it is then passed to
        // initSdk2 as is.
        String ocfg = (String) ChannelSdkBridge.invokeMethodWithResult("getChannelOcfg",
                new Class[]{Activity.class}, new Object[]{activity});
        CommonOperationManager.getInstance().initSdk2(activity, ocfg, new ICallback() {
            @Override
            public void onResult(int code, String msg) {

                // The game's callback sees every result first. The channel hears of success only
                // for code 1, together with the sdk_login value from the shared initBean.
                callback.onResult(code, msg);

                if (code == 1) {
                    // 初始化成功后通知渠道SDK
                    ChannelSdkBridge.invokeMethod("initializeSuccess",
                            new Class[]{Activity.class, int.class},
                            new Object[]{activity, CommonOperationManager.initBean.sdk_login});
                }

            }
        });
    }


    public void setLogoutCallback(Activity activity, ICallback callback) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod("setLogoutListener",
                new Class[]{Activity.class, ICallback.class},
                new Object[]{activity, callback}
        );
    }


    // 游戏事件上报
    public void reportGameEvent(Activity activity, String event, JSONObject data) {

        // The data point goes through DataPointManager's once-per-name filter, but the channel
        // gets every call. Repeated events therefore still reach the channel.
        DataPointManager.getInstance(activity).reportDataPoint(activity, new DataPoint(event, data));

        ChannelSdkBridge.invokeMethod("reportGameEvent",
                new Class[]{Activity.class, String.class, JSONObject.class},
                new Object[]{activity, event, data});
    }

    public void login(final Activity activity, final ICallback callback) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod(
                "login",
                new Class[]{Activity.class, InitBean.class, ICallback.class},
                new Object[]{activity, CommonOperationManager.initBean, new ICallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (code == 1) {
                            // Only code 1 records appLoginSuccess, with a null payload, before the
                            // game's callback runs. Because of the stored per-name flag, it is
                            // sent again only while no successful report is recorded.
                            DataPointManager.getInstance(activity).reportDataPoint(activity, new DataPoint(AppEventNames.appLoginSuccess, null));
                        }
                        callback.onResult(code, msg);
                    }
                }}
        );
    }


    /**
     * This, along with pay, startPay, uploadRoleInfo, reportGameEvent and the exit and share
     * calls, does not create the channel object. These act only if an earlier call already built
     * it.
     */
    public void logout() {
        ChannelSdkBridge.invokeMethod("logout", new Class[]{}, new Object[]{});
    }

    public void pay(final Activity activity, final SdkChargeInfo info, final ICallback callback) {
        // The channel's extra order parameters are stored on info before the order request. They
        // are null when the channel is unavailable.
        String ext = (String) ChannelSdkBridge.invokeMethodWithResult("getChannelOrderExt", new Class[]{}, new Object[]{});
        info.setSdk_params(ext);
        ICallback orderCallback = new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                // On code 1, msg holds the order response that initOrderInfo parses. If sdk_pay is
                // 1, the order goes to the channel. Any other value opens the web dialog only when
                // a pay URL is present; with an empty URL nothing more happens.
                if (code == 1) {
                    final SdkOrderInfo orderInfo = new SdkOrderInfo();
                    orderInfo.initOrderInfo(info, msg);
                    if (orderInfo.getSdk_pay() == 1) {
                        // 吊起支付
                        startPay(activity, orderInfo, callback);
                    } else {
                        // 打开网页支付
                        if (!TextUtils.isEmpty(orderInfo.getPay_web_url())) {
                            // The dialog theme is looked up by style name at run time.
                            int themeResId = ResourceUtil.getStyleId(activity, "yyxx_comm_base_dialog");
                            WebDialog webDialog = new WebDialog(activity, themeResId, orderInfo);
                            webDialog.show();
                        }
                    }
                } else {
                    // Any result other than 1 is passed on as -1, keeping the original msg.
                    callback.onResult(-1, msg);
                }
            }
        };

        CommonOperationManager.getInstance().pay(activity, info, orderCallback);

    }

    public void startPay(Activity activity, SdkOrderInfo orderInfo, ICallback callback) {
        ChannelSdkBridge.invokeMethod("startPay",
                new Class[]{Activity.class, SdkOrderInfo.class, ICallback.class},
                new Object[]{activity, orderInfo, callback}
        );
    }


    public void uploadRoleInfo(Activity activity, String event, SdkRoleInfo roleInfo) {
        // The common role upload runs before the channel's, and both receive the same event and
        // role info.
        CommonOperationManager.getInstance().uploadRoleInfo2(activity, event, roleInfo);
        ChannelSdkBridge.invokeMethod("uploadRoleInfo", new Class[]{Activity.class, String.class, SdkRoleInfo.class}, new Object[]{activity, event, roleInfo});
    }

    //  渠道是否有退出界面
    public boolean hasExitView(Activity activity) {
        // Boolean.TRUE.equals turns a null result (no channel, or a failed call) and any
        // non-Boolean result into false.
        return Boolean.TRUE.equals(ChannelSdkBridge.invokeMethodWithResult("hasExitView", new Class[]{Activity.class}, new Object[]{activity}));
    }

    //  打开渠道退出界面
    public void openExitView(Activity activity, ICallback callback) {
        ChannelSdkBridge.invokeMethod("openExitView", new Class[]{Activity.class, ICallback.class}, new Object[]{activity, callback});
    }

    //  通过渠道分享
    public void shareToSdk(Activity activity, ShareSdkInfo shareInfo, ICallback callback) {
        ChannelSdkBridge.invokeMethod("shareToSdk", new Class[]{Activity.class, ShareSdkInfo.class, ICallback.class}, new Object[]{activity, shareInfo, callback});
    }

    public String getOaid() {
        return CommonOperationManager.getInstance().getOaid();
    }

    // 生命周期
    public void onStart(final Activity activity) {
        // Each lifecycle hook creates the channel on demand first, so the channel receives
        // activity events even if initSdk has not run yet.
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod("onStart", new Class[]{Activity.class}, new Object[]{activity});
    }


    public void onRestart(Activity activity) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod("onRestart", new Class[]{Activity.class}, new Object[]{activity});
    }


    public void onResume(Activity activity) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod("onResume", new Class[]{Activity.class}, new Object[]{activity});
    }


    public void onPause(Activity activity) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod("onPause", new Class[]{Activity.class}, new Object[]{activity});
    }


    public void onStop(Activity activity) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod("onStop", new Class[]{Activity.class}, new Object[]{activity});
    }


    public void onDestroy(Activity activity) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        // MMKVUtils is released before the channel's onDestroy runs.
        MMKVUtils.getInstance().release();
        ChannelSdkBridge.invokeMethod("onDestroy", new Class[]{Activity.class}, new Object[]{activity});
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        // The codes are declared as int.class to match the channel's signature, and reflection
        // unboxes the Integer values in args.
        ChannelSdkBridge.invokeMethod("onActivityResult", new Class[]{Activity.class, int.class, int.class, android.content.Intent.class}, new Object[]{activity, requestCode, resultCode, data});
    }


    public void onNewIntent(final Activity activity, Intent intent) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod("onNewIntent", new Class[]{Activity.class, Intent.class}, new Object[]{activity, intent});
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod("onConfigurationChanged", new Class[]{Activity.class, Configuration.class}, new Object[]{activity, newConfig});
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod("onCreate", new Class[]{Activity.class, Bundle.class}, new Object[]{activity, savedInstanceState});
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (channelSdk == null) channelSdk = ensureChannelSdk(activity);
        ChannelSdkBridge.invokeMethod("onWindowFocusChanged", new Class[]{Activity.class, boolean.class}, new Object[]{activity, hasFocus});
    }

    // 请求扩展权限

    public void requestExtendPermission(final Activity activity, final List<String> permissions, final ICallback callback) {
        Logger.i(" request  extend permission ...");
        // Granted permissions return code 0 and denied ones return -1, each with the affected list
        // as {"permissions":[...]}, or an empty string if the JSON could not be built. allGranted
        // and hasForeverDenied are not passed on, and onProxyFinish only logs.
        PermissionKit.with().permission(permissions)
                .request(activity, new IPermissionCallback() {
                    @Override
                    public void onGranted(List<String> grantedList, boolean allGranted) {
                        Logger.i(" request  extend permission:onGranted");
                        JSONObject result = buildPermissionJson(grantedList);
                        if (result != null) {
                            callback.onResult(0, result.toString());
                        } else {
                            callback.onResult(0, "");
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedList, boolean hasForeverDenied) {
                        Logger.i(" request  extend permission :onDenied...");
                        JSONObject result = buildPermissionJson(deniedList);
                        if (result != null) {
                            callback.onResult(-1, result.toString());
                        } else {
                            callback.onResult(-1, "");
                        }
                    }

                    @Override
                    public void onProxyFinish() {
                        Logger.i(" request  extend permission :onProxyFinish...");
                    }
                });
    }

}
