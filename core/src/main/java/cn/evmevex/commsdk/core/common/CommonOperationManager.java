/*
 * Runs the shared SDK start-up steps and the operations that need a logged-in user. checkPolicy
 * shows the privacy agreement until accepted, then requests permissions. initSdk2 waits for device
 * ids before doInit calls the init endpoint, and pay and uploadRoleInfo2 check fields before
 * sending requests through SdkRequest. setOaid or the MSA callback fills oaid and sets
 * initialized, which the init wait thread polls; collectDeviceIds later reads oaid when choosing a
 * device id. Results come back through ICallback, and the network-error dialog ends the process on
 * confirm.
 */
package cn.evmevex.commsdk.core.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.bean.InitBean;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IMsaDeviceCallback;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.SdkDrive;
import cn.evmevex.commsdk.core.datapoint.AppEventNames;
import cn.evmevex.commsdk.core.datapoint.DataPoint;
import cn.evmevex.commsdk.core.datapoint.DataPointManager;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.network.SdkRequest;
import cn.evmevex.commsdk.core.ui.dialog.IosStyleDialog;
import cn.evmevex.commsdk.core.ui.dialog.LoadingDialog;
import cn.evmevex.commsdk.core.ui.dialog.PrivacyDialog;
import cn.evmevex.commsdk.core.utils.MMKVUtils;
import cn.evmevex.commsdk.core.utils.ManifestUtils;
import cn.evmevex.commsdk.core.utils.ParamsUtils;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.JsonUtils;
import cn.evmevex.support.hawkeye.ToastUtils;
import cn.evmevex.support.permission.IPermissionCallback;
import cn.evmevex.support.permission.Permission;
import cn.evmevex.support.permission.PermissionKit;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonOperationManager {

    /**
     * Created lazily by getInstance without locking; the fields below live as long as this one
     * shared object.
     */
    public static CommonOperationManager instance;
    /**
     * Replaced on every successful doInit response and stays null until the first one.
     */
    public static InitBean initBean;

    /**
     * Written by setOaid, the MSA callback and the init wait thread, and read in that thread's
     * loop, hence volatile; once true it is never reset here.
     */
    volatile boolean initialized = false;
    /**
     * Empty until setOaid or a successful MSA read replaces it; collectDeviceIds uses it as the
     * device id on Android versions after P.
     */
    volatile String oaid = "";

    private CommonOperationManager() {
    }

    public static CommonOperationManager getInstance() {
        if (instance == null) {
            instance = new CommonOperationManager();
        }
        return instance;
    }

    /**
     * 初始化接口
     *
     * @param activity
     * @param gameCode
     * @param initCallback
     */
    final void doInit(Activity activity, String gameCode, ICallback initCallback) {
        // Whatever the response, the loading dialog from initSdk2 is dismissed first. Code 1
        // stores the parsed InitBean and passes its access_token to SdkDrive.setClientSignature
        // before reporting success. -1 reports failure, 400 shows the exit dialog without calling
        // back, and any other code neither calls back nor shows anything.
        SdkRequest.getInstance().initSdk(activity, gameCode, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                LoadingDialog.getInstance().dismiss();
                if (resultInfo.code == 1) {
                    initBean = InitBean.toBean(resultInfo.data, activity);
                    SdkDrive.setClientSignature(initBean.access_token);

                    Logger.i("初始化成功");
                    Logger.logHandler(initBean.toString());
                    initCallback.onResult(1, activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_init_success")));
                } else if (resultInfo.code == -1) {
                    initCallback.onResult(-1, activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_init_fail")));
                } else if (resultInfo.code == 400) {
                    showNetworkErrorDialog(activity);
                }
            }
        });
    }


    /**
     * Returns the stored simulated id when commonKV already has one, so the value is generated
     * once and then reused.
     */
    public static String getSimulatedImei(Context context) {
        MMKVUtils mmkvUtils = MMKVUtils.getInstance();
        String sim_imei = mmkvUtils.commonKV.decodeString("simulateImei", "");
        if (!sim_imei.isEmpty()) {
            return sim_imei;
        }

        // 本地模拟一个
        String fingerprint = buildDeviceFingerprint();
        // Takes hex characters 8 to 23 of the 32-character digest and prefixes YYR, giving a
        // 19-character id.
        String newImei = "YYR" + fingerprint.substring(8, 24);
        mmkvUtils.commonKV.encode("simulateImei", newImei);
        return newImei;
    }

    /**
     * Each Build field contributes its length mod 10 as one digit, so the 13 fields give a
     * 13-digit string; for example, a MODEL of length 12 adds 2. The current time in milliseconds
     * is appended before hashing, so calls in different milliseconds give different digests on the
     * same device.
     */
    static String buildDeviceFingerprint() {
        String fingerprint = "";
        fingerprint += Build.BOARD.length() % 10;
        fingerprint += Build.BRAND.length() % 10;
        fingerprint += Build.CPU_ABI.length() % 10;
        fingerprint += Build.DEVICE.length() % 10;
        fingerprint += Build.DISPLAY.length() % 10;
        fingerprint += Build.HOST.length() % 10;
        fingerprint += Build.ID.length() % 10;
        fingerprint += Build.MANUFACTURER.length() % 10;
        fingerprint += Build.MODEL.length() % 10;
        fingerprint += Build.PRODUCT.length() % 10;
        fingerprint += Build.TAGS.length() % 10;
        fingerprint += Build.TYPE.length() % 10;
        fingerprint += Build.USER.length() % 10;

        long current = System.currentTimeMillis();
        return md5Hex(fingerprint + current);
    }

    /**
     * Returns the lowercase hex of the MD5 of the string's bytes in the platform default charset,
     * or null if the digest step throws.
     */
    public static String md5Hex(String str) {
        String digest = null;
        char hexDigits[] = new char[16];
        hexDigits[0] = '0';
        hexDigits[1] = '1';
        hexDigits[2] = '2';
        hexDigits[3] = '3';
        hexDigits[4] = '4';
        hexDigits[5] = '5';
        hexDigits[6] = '6';
        hexDigits[7] = '7';
        hexDigits[8] = '8';
        hexDigits[9] = '9';
        hexDigits[10] = 'a';
        hexDigits[11] = 'b';
        hexDigits[12] = 'c';
        hexDigits[13] = 'd';
        hexDigits[14] = 'e';
        hexDigits[15] = 'f';
        try {
            MessageDigest alg = MessageDigest
                    .getInstance("MD5");
            alg.update(str.getBytes());
            byte ds[] = alg.digest();
            char[] hexChars = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = ds[i];
                // The byte is sign-extended to int, so the mask keeps only the high nibble. For
                // 0xA7 (-89), (-89 >>> 4) & 0xf is 10, giving 'a', and the low nibble 7 gives '7'.
                hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                hexChars[k++] = hexDigits[byte0 & 0xf];
            }
            digest = new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * 检查隐私政策  权限申请
     *
     * @param activity
     */
    public void checkPolicy(Activity activity, ICallback callback) {

        // An empty game code stops the flow: confirming the dialog ends the process, and the
        // callback is never called.
        String gameCode = ParamsUtils.getGameCode(activity);
        if (TextUtils.isEmpty(gameCode)) {
            IosStyleDialog.Builder builder = new IosStyleDialog.Builder(activity);
            builder.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            builder.showWithContent(activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_params_error_tip"))).show();
            return;
        }

        MMKVUtils mmkvUtils = MMKVUtils.getInstance();
        // The flag is written only when the user agrees, so until then the agreement is fetched
        // again on every call.
        String isShowPolicy = mmkvUtils.commonKV.decodeString("isShowPolicy", "");

        if (isShowPolicy.isEmpty()) {
            LoadingDialog.getInstance().showWithoutMessage(activity);
            // 请求隐私协议
            SdkRequest.getInstance().initAgreement(activity, new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo resultInfo) {
                    LoadingDialog.getInstance().dismiss();

                    // A 400 response shows the exit dialog and neither calls back nor requests
                    // permissions.
                    if (resultInfo.code == 400) {
                        showNetworkErrorDialog(activity);
                        return;
                    }

                    String url = "";
                    // If data is not a JSON object or lacks agreement_url, url stays empty and the
                    // flow goes straight to permissions without saving the flag.
                    try {
                        if (JsonUtils.hasJsonKey(new JSONObject(resultInfo.data), "agreement_url")) {
                            url = new JSONObject(resultInfo.data).getString("agreement_url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (url.isEmpty()) {
                        requestPermissions(activity, callback);
                    } else {
                        int style = ResourceUtil.getStyleId(activity, "yyxx_comm_base_dialog");
                        PrivacyDialog dialog = new PrivacyDialog(activity, style, url, new PrivacyDialog.PrivacyListener() {
                            @Override
                            public void onAgree() {
                                MMKVUtils.getInstance().commonKV.encode("isShowPolicy", "1");
                                requestPermissions(activity, callback);
                            }

                            @Override
                            public void onDisagree() {
                                // Disagreeing reports -1 and skips the permission request; the
                                // flag stays unset, so the dialog appears again next time.
                                callback.onResult(-1, "User disagree policy");
                            }
                        });
                        dialog.show();
                    }
                }
            });
        } else {
            requestPermissions(activity, callback);
        }

    }

    /**
     * 初始化接口
     *
     * @param activity
     * @param gameCode
     * @param initCallback
     *  1.延迟获取oaid，执行 for(delay<5 &&doInit==false){sleep(1000);}
     *  2.oaid获取到之后，置为true
     */
    public void initSdk2(Activity activity, String gameCode, ICallback initCallback) {
        LoadingDialog.getInstance().showWithMessage(activity, activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_initing")));

        // If neither setOaid nor the MSA callback has set initialized yet, a background thread
        // waits for it before doInit runs.
        if (!initialized) {
            Logger.e("还未读取到ids，将延迟初始化");

            AtomicInteger waitedSeconds = new AtomicInteger(0);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass sleeps one second and counts it. At five counts the thread sets
                    // initialized itself, so the wait ends after about five seconds even without
                    // ids, and later calls skip the wait. An interrupt skips that pass's count and
                    // the loop continues.
                    while (!initialized) {
                        try {
                            Logger.d("还未读取到ids，延迟1s初始化");
                            Thread.sleep(1000);
                            waitedSeconds.getAndIncrement();
                            if (waitedSeconds.get() >= 5) {
                                initialized = true;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // doInit dismisses the loading dialog and may show another dialog, so it is
                    // posted back to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(oaid)) {
                                Logger.e("读取到ids失败，共延迟" + waitedSeconds + "s初始化接口，将进行初始化...");
                            }else{
                                Logger.e("读取到ids，共延迟" + waitedSeconds + "s初始化接口，将进行初始化...");
                            }
                            doInit(activity, gameCode, initCallback);
                        }
                    });
                }
            }).start();
        } else {
            Logger.i("读取到ids，开始初始化");
            doInit(activity, gameCode, initCallback);
        }

    }

    void showNetworkErrorDialog(Activity activity) {
        IosStyleDialog.Builder builder = new IosStyleDialog.Builder(activity);
        builder.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming ends the whole process with exit status 0; no callback is made.
                System.exit(0);
            }
        });
        builder.showWithContent(activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_network_error_tip"))).show();
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
        // Setting initialized here lets a waiting initSdk2 thread leave its loop at the next
        // one-second check.
        this.initialized = true;
        Logger.i("oaid is :" + oaid);
    }

    public void loadOaidFromMsa(Application application) {
        try {
            // The handler class is looked up by name at run time, so if it is absent or any
            // reflective step throws, the catch block runs. initialized then stays false, and
            // initSdk2 waits the full five seconds.
            Class msaDeviceHandlerClass = Class.forName("cn.evmevex.commsdk.merge.channel.msa.MsaDeviceHandler");
            Object msaDeviceHandlerObject = msaDeviceHandlerClass.getDeclaredConstructor().newInstance();

            Method initMsaDeviceIdsMethod = msaDeviceHandlerClass.getDeclaredMethod("initMsaDeviceIds", Context.class, IMsaDeviceCallback.class);
            initMsaDeviceIdsMethod.setAccessible(true);
            initMsaDeviceIdsMethod.invoke(msaDeviceHandlerObject, application, new IMsaDeviceCallback() {
                @Override
                public void onIdsRead(int code, String message, Map<String, String> map) {
                    // Only code 0 replaces oaid with the map's oaid entry; every code sets
                    // initialized, so a pending initSdk2 proceeds.
                    if (code == 0) {
                        Logger.i(map.toString());
                        oaid = map.get("oaid");
                    }

                    initialized = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * requestPermission produces only GRANT, DENIED and FINISH; SKIP and STOP are not produced by
     * the code here.
     */
    public enum Result {
        GRANT,   // 权限被授予
        DENIED,  // 权限被拒绝

        SKIP,
        STOP,
        FINISH
    }

    public interface PermissionResultListener {
        void onPermissionResult(Result result);
    }

    void requestPermissions(final Activity activity, ICallback callback) {
        // A non-empty yyxx.SkipPermission meta-data value, or the stored stop flag, reports
        // success at once; these early returns do not call initDrive.
        String skipPermission = ManifestUtils.getMetaDataValue(activity, "yyxx.SkipPermission");
        if (!skipPermission.isEmpty()) {
            callback.onResult(1, "User skip permission required");
            return;
        }

        MMKVUtils mmkvUtils = MMKVUtils.getInstance();
        String isStopRequestPermission = mmkvUtils.commonKV.decodeString("yyxx.StopRequestPermission", "");
        if (!isStopRequestPermission.isEmpty()) {
            callback.onResult(1, "No more permissions required");
            return;
        }

        requestPermission(activity, new PermissionResultListener() {
            @Override
            public void onPermissionResult(Result result) {
                // Only FINISH completes the flow, and GRANT and DENIED are ignored, so the
                // callback runs once after the permission kit ends, whatever was granted. The stop
                // flag is saved only when the manifest sets yyxx.StopRequestPermission, so later
                // calls take the early return above.
                if (result == Result.FINISH) {
                    SdkDrive.getInstance().initDrive(activity);

                    if (!ManifestUtils.getMetaDataValue(activity, "yyxx.StopRequestPermission").isEmpty()) {
                        mmkvUtils.commonKV.encode("yyxx.StopRequestPermission", "1");
                    }
                    callback.onResult(1, "The permission application is complete");
                }
            }
        });
    }

    void requestPermission(final Activity activity, final PermissionResultListener listener) {
        // Sets the kit's static enablePermissionDialog to false, which also applies to every later
        // PermissionKit request in the process.
        PermissionKit.enablePermissionDialog = false;

        PermissionKit.with()
                .permission(new String[]{Manifest.permission.READ_PHONE_STATE})
                .permission(Permission.Group.STORAGE)
                .request(activity, new IPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted, boolean allGranted) {
                        listener.onPermissionResult(Result.GRANT);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDenied, boolean hasForeverDenied) {
                        listener.onPermissionResult(Result.DENIED);
                    }

                    @Override
                    public void onProxyFinish() {
                        listener.onPermissionResult(Result.FINISH);
                    }
                });
    }


    /**
     * 数据点收集
     *
     * @param context
     * @return
     */
    public JSONObject collectDeviceIds(Context context) {
        // Tries ids in order and keeps the first usable one: IMEI (type 1) up to Android P or oaid
        // (type 2) after it, then ANDROID_ID (type 3), then the simulated id (type 0). An empty id
        // or one equal to sixteen zeros counts as unusable; for example, on Android 10 with oaid
        // empty the result is ANDROID_ID with ifa_type 3.
        JSONObject ifaIds = new JSONObject();
        String id;
        String type = "";
        // Without READ_PHONE_STATE, or without an IMEI, the id is empty and falls through to ANDROID_ID.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            String[] per = new String[]{Manifest.permission.READ_PHONE_STATE};
            if (PermissionKit.isGranted(context, per)) {
                @SuppressLint("MissingPermission")
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    id = tm.getImei();
                } else {
                    id = tm.getDeviceId();
                }
                if (id == null) id = "";
            } else {
                id = "";
            }
            type = "1";
            // Each candidate is also passed to setDeviceIdentity, so every fallback makes a
            // further call with its own code, in the order 2 or 4, then 1, then 5.
            DataPointManager.getInstance(context).setDeviceIdentity(id, 2);
        } else {
            id = oaid;
            type = "2";
            DataPointManager.getInstance(context).setDeviceIdentity(id, 4);
        }

        if (id.isEmpty() || id.equals("0000000000000000")) {
            id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) id = "";
            type = "3";

            DataPointManager.getInstance(context).setDeviceIdentity(id, 1);
            if (id.isEmpty() || id.equals("0000000000000000")) {
                id = getSimulatedImei(context);
                type = "0"; // 虚拟type
                DataPointManager.getInstance(context).setDeviceIdentity(id, 5);
            }
        }

        // 埋点数据
        DataPointManager.getInstance(context).reportDataPoint(context, new DataPoint(AppEventNames.appGrantedPermission, null));

        try {
            // The result has exactly two keys, ifa and ifa_type, holding the chosen id and its
            // type string.
            ifaIds.put("ifa", id);
            ifaIds.put("ifa_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ifaIds;
    }


    public void uploadRoleInfo2(Activity activity, String event, SdkRoleInfo roleInfo) {
        // Role reports need a logged-in user name; otherwise a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(SdkLoginInfo.getInstance().uname)) {
            ToastUtils.toastInfo(activity, "请先登录");
            return;
        }

        // Charge defaults to 0 before the required-field check, so an empty charge never blocks
        // the report.
        if (TextUtils.isEmpty(roleInfo.getCharge())) {
            roleInfo.setCharge("0");
        }

        if (TextUtils.isEmpty(roleInfo.getRoleId()) || TextUtils.isEmpty(roleInfo.getRoleName()) || TextUtils.isEmpty(roleInfo.getRoleLevel())
                || TextUtils.isEmpty(roleInfo.getGender()) || TextUtils.isEmpty(roleInfo.getServerId()) || TextUtils.isEmpty(roleInfo.getServerName()) ||
                TextUtils.isEmpty(roleInfo.getHasGold()) || TextUtils.isEmpty(roleInfo.getVipLevel()) || TextUtils.isEmpty(roleInfo.getRoleCreateTime()) ||
                TextUtils.isEmpty(roleInfo.getRolePower()) || TextUtils.isEmpty(roleInfo.getReincarnationCount())) {
            // If any of the eleven required fields is empty, the method only logs and returns,
            // with no result passed back to the caller.
            Logger.i("上报参数有空值，请检查: " + roleInfo);
            return;
        }

        // The create time must be exactly ten characters long; a 13-character value, for example,
        // shows the format toast and stops the report.
        if (roleInfo.getRoleCreateTime().length() != 10) {
            ToastUtils.toastInfo(activity, activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_ctime_format_error")));
            return;
        }

        // roleUpgrade logs success and returns without any request. createRole and enterGame first
        // report their data point, and any other event is sent without one.
        if (event.equals("roleUpgrade")) { // 等级提升
            Logger.i("上报角色成功");
            return;
        } else if (event.equals("createRole")) { // 创角
            // 埋点数据
            DataPointManager.getInstance(activity).reportDataPoint(activity, new DataPoint(AppEventNames.appCreateRole, null));
        } else if (event.equals("enterGame")) { // 进入游戏
            // 埋点数据
            DataPointManager.getInstance(activity).reportDataPoint(activity, new DataPoint(AppEventNames.appEnterGame, null));
        }

        SdkRequest.getInstance().uploadRoleInfo(activity, event, roleInfo, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                // The server result is only logged; the caller gets no outcome.
                if (resultInfo.code == 1) {
                    Logger.i("上报角色成功");
                } else {
                    Logger.i("上报角色失败");
                }
            }
        });
    }


    /**
     * 支付充值
     *
     * @param activity
     * @param payInfo
     * @param callback
     */
    public void pay(Activity activity, SdkChargeInfo payInfo, ICallback callback) {
        // Requires a logged-in user like role upload; a missing user name shows a toast and the
        // callback is not invoked.
        if (TextUtils.isEmpty(SdkLoginInfo.getInstance().uname)) {
            ToastUtils.toastInfo(activity, "请先登录");
            return;
        }

        if (TextUtils.isEmpty(payInfo.getGame_no()) || TextUtils.isEmpty(payInfo.getPay_money()) || TextUtils.isEmpty(payInfo.getServer_id()) ||
                TextUtils.isEmpty(payInfo.getServer_name()) || TextUtils.isEmpty(payInfo.getRole_id()) || TextUtils.isEmpty(payInfo.getRole_level()) ||
                TextUtils.isEmpty(payInfo.getRole_name()) || TextUtils.isEmpty(payInfo.getExt()) || TextUtils.isEmpty(payInfo.getOrder_desc()) ||
                TextUtils.isEmpty(payInfo.getProduct_id())) {
            // All ten order fields must be non-empty; otherwise the order is only logged and
            // callback is never called.
            Logger.i("下单参数有空值，请检查: " + payInfo.toString());
            return;
        }

        SdkRequest.getInstance().charge(activity, payInfo, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                // The server's code and data string go to the callback unchanged, leaving the
                // caller to interpret them.
                callback.onResult(resultInfo.code, resultInfo.data);
            }
        });
    }

}
