/*
 * Wraps the YSDK library behind one shared object that sets up callbacks, starts QQ or WeChat
 * login, starts purchases and forwards activity results. ysdkInit registers the user, crash,
 * screen-capture and anti-addiction listeners, bound to the activity it is given. login stores a
 * callback and a new dialog in fields, and the dialog choice calls YSDKApi.login. The result then
 * arrives at the user listener from ysdkInit, which closes that dialog and reports through the
 * stored callback, so ysdkInit has to run before login for results to be reported. pay maps each
 * PayRet to a success flag for its own callback.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.anti.YSDKAntiApi;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.login.YsdkLoginCallBack;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.login.YsdkLoginDialog;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.login.YsdkLoginType;
import cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.payment.YsdkPaymentCallback;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.File;
import java.io.FileOutputStream;

public class YsdkOperation {

    /**
     * Created lazily by getInstance. The login fields below live on this one object, which is how
     * the listener set in ysdkInit sees what login stores.
     */
    private static YsdkOperation instance = null;

    private YsdkLoginCallBack loginCallBack;
    private YsdkLoginDialog loginDialog;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static YsdkOperation getInstance(){
        if(instance == null){
            instance = new YsdkOperation();
        }
        return  instance;
    }

    public void ysdkInit(final Activity activity){
        YSDKApi.init(false);
        // 初始化YSDKApi，bool参数表示是否使用正式环境（联调或自己调试的时候需要设置为false）
        YSDKApi.setUserListener(new UserListener() {
            // 设置监听，并实现三个回调方法
            @Override
            public void OnWakeupNotify(WakeupRet ret) {
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
            }

            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                // A result that arrives when no dialog has been created yet is dropped. Otherwise
                // the dialog is closed before the outcome is reported, whatever the flag.
                if(loginDialog==null) return;
                loginDialog.dismiss();
                // Only flag 0 reports success. Each listed failure flag gets its own message, and
                // any other value, for example 3000, falls to the default that asks the user to
                // authorize again.
                switch (ret.flag) {
                    case 0:
                        YSDKApi.getLoginRecord(ret);// 拉取本地登录态信息
                        loginCallBack.onLoginFinished(true,"登录成功",ret);
                        break;
                    case 1001:
                        loginCallBack.onLoginFinished(false,"QQ用户取消登录",ret);
                        break;
                    case 1004:
                        loginCallBack.onLoginFinished(false,"未安装QQ",ret);
                        break;

                    case 2000:
                        loginCallBack.onLoginFinished(false,"未安装微信",ret);
                        break;
                    case 2002:
                        loginCallBack.onLoginFinished(false,"微信用户取消登录",ret);
                        break;
                    case 3103:
                        loginCallBack.onLoginFinished(false,"你的账号没有完成实名认证，请完成实名认证后重试",ret);
                        break;
                    default:
                        loginCallBack.onLoginFinished(false,"请重新授权登录",ret);
                        break;
                }
            }
        });
        // 设置异常捕获回调
        YSDKApi.setBuglyListener(new BuglyListener(){
            @Override
            public String OnCrashExtMessageNotify() {
                // Null means no extra message is attached to crash reports.
                return null;
            }

            @Override
            public byte[] OnCrashExtDataNotify() {
                // Zero bytes of extra crash data, given as an empty array rather than null.
                return new byte[0];
            }
        });
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @SuppressLint("WrongConstant")
            @Override
            public Bitmap caputureImage() {
                // Captures the whole window by enabling and building the decor view's drawing
                // cache, then copying that cache into a new Bitmap.
                View dView = activity.getWindow().getDecorView();
                dView.setDrawingCacheEnabled(true);
                dView.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(dView.getDrawingCache());
                // The copy is also written as a full-quality (100) PNG named screenshot.png at the
                // root of external storage. Any exception while writing it is caught and ignored,
                // and the bitmap is returned either way.
                if (bitmap != null) {
                    try {
                        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                        String filePath = sdCardPath + File.separator + "screenshot.png";
                        File file = new File(filePath);
                        FileOutputStream os = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                    }
                }
                return bitmap;
            }
        });

        YSDKApi.setAntiAddictListener(
                new AntiAddictListener() {
                    //设置防沉迷回调监听，并实现2个回调方法
                    @Override
                    public void onLoginLimitNotify(AntiAddictRet ret) {
                        Log.d("YSDK_AntiAddiction:", (ret.msg + "---onLoginLimitNotify"));
                        // Action is taken only when ret is 0. The listed rule families have no
                        // statements of their own, so every ruleFamily value, listed or not,
                        // reaches default and hands the instruction and activity to YSDKAntiApi.
                        if (0 == ret.ret) {
                            switch (ret.ruleFamily) {
                                case "xg_work_tip":
                                case "xg_work_noplay":
                                case "xg_holiday_tip":
                                case "xg_holiday_noplay":
                                case "xg_alltime_noplaytime":

                                default:
                                    YSDKAntiApi.executeInstruction(ret, activity);
                                    break;
                            }
                        }

                    }

                    @Override
                    public void onTimeLimitNotify(AntiAddictRet ret) {
                        Log.d("YSDK_AntiAddiction:", ret.msg + "---onTimeLimitNotify");
                        // Handled the same way as the login limit: ret 0 is required, and every
                        // rule family falls through to YSDKAntiApi.executeInstruction.
                        if (0 == ret.ret) {
                            switch (ret.ruleFamily) {
                                case "xg_work_tip":
                                case "xg_work_noplay":
                                case "xg_holiday_tip":
                                case "xg_holiday_noplay":
                                case "xg_alltime_noplaytime":
                                default:
                                    YSDKAntiApi.executeInstruction(ret, activity);
                                    break;
                            }
                        }
                    }

                });
        // 再次设置异常捕获、截屏与防沉迷回调，后设置的会替换前面的
        YSDKApi.setBuglyListener(new BuglyListener(){
            @Override
            public String OnCrashExtMessageNotify() {
                return null;
            }

            @Override
            public byte[] OnCrashExtDataNotify() {
                return new byte[0];
            }
        });
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @SuppressLint("WrongConstant")
            @Override
            public Bitmap caputureImage() {
                // Same capture as the earlier screen capturer: a decor view drawing cache copied
                // to a Bitmap, with a PNG side copy whose write failures are ignored.
                View dView = activity.getWindow().getDecorView();
                dView.setDrawingCacheEnabled(true);
                dView.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(dView.getDrawingCache());
                if (bitmap != null) {
                    try {
                        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                        String filePath = sdCardPath + File.separator + "screenshot.png";
                        File file = new File(filePath);
                        FileOutputStream os = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                    }
                }
                return bitmap;
            }
        });

        YSDKApi.setAntiAddictListener(
                new AntiAddictListener() {
                    @Override
                    public void onLoginLimitNotify(AntiAddictRet ret) {
                        // Matches the earlier anti-addiction listener except that neither method
                        // logs. Only ret 0 acts, and all rule families go to YSDKAntiApi with the
                        // activity.
                        if (0 == ret.ret) {
                            switch (ret.ruleFamily) {
                                case "xg_work_tip":
                                case "xg_work_noplay":
                                case "xg_holiday_tip":
                                case "xg_holiday_noplay":
                                case "xg_alltime_noplaytime":
                                default:
                                    YSDKAntiApi.executeInstruction(ret, activity);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onTimeLimitNotify(AntiAddictRet ret) {
                        if (0 == ret.ret) {
                            switch (ret.ruleFamily) {
                                case "xg_work_tip":
                                case "xg_work_noplay":
                                case "xg_holiday_tip":
                                case "xg_holiday_noplay":
                                case "xg_alltime_noplaytime":
                                default:
                                    YSDKAntiApi.executeInstruction(ret, activity);
                                    break;
                            }
                        }
                    }

                });
    }

    public void login(final Activity ac, final YsdkLoginCallBack callBack){
        // Both fields are replaced on every call, so a second login before a result arrives leaves
        // only the newest callback and dialog to be reported to and dismissed.
        loginCallBack = callBack;
        loginDialog = new YsdkLoginDialog(ac, new YsdkLoginDialog.YsdkLoginDialogCallback() {
            @Override
            public void loginType(int type) {
                // Any type other than the QQ and WeChat constants calls no YSDKApi.login.
                if(type==YsdkLoginType.QQ_LOGIN){
                    YSDKApi.login(ePlatform.QQ);//QQ登录
                }else if(type==YsdkLoginType.WECHAT_LOGIN){
                    YSDKApi.login(ePlatform.WX);//微信登录
                }
            }
        });
        loginDialog.show();
    }

    public void logout(){
        // Only ends the YSDK session; the stored callback and dialog fields keep their values.
        YSDKApi.logout();//退出登录
    }

    public void pay(PayItem payItem,String midasAppkey,String orderNo,final YsdkPaymentCallback callback){
        String zoneId = "1"; // 分区id, 应用宝传固定值
        boolean isCanChange = false; // 用户是否可以修改默认数量值
        // orderNo is passed in two argument positions and null in the fifth. The outcome is
        // delivered to the PayListener below, not to any listener registered in ysdkInit.
        YSDKApi.buyGoods(isCanChange, zoneId, payItem, midasAppkey, null, orderNo, orderNo,new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
                // Any ret but 0 is reported as false, with the ret passed along.
                if (ret.ret == 0) { //表示平台返回支付成功
                    // A platform ret of 0 still needs payState 0 to count as paid. For example,
                    // ret 0 with payState 1 reports false and passes the same PayRet along.
                    switch (ret.payState){
                        case 0:
                            // 支付流程成功
                            callback.onPaymentCallback(true,ret);
                            break;
                        default:
                            callback.onPaymentCallback(false,ret);
                            break;
                    }
                } else {
                    callback.onPaymentCallback(false,ret);
                }
            }
        });
    }

    public void ysdkOnActivityResult(Activity ac, int requestCode, int resultCode, Intent data){
        // Passes the request code, result code and intent straight to YSDKApi.onActivityResult.
        YSDKApi.onActivityResult(requestCode,resultCode,data);
    }

}
