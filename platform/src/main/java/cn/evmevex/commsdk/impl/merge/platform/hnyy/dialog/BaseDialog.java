/*
 * Base for the SDK's web dialogs, holding default handlers for every call PageJsInteraction
 * forwards from a page. Apart from getWebExt, each handler only logs its input. Subclasses
 * override the ones they act on and call super, so the log line is kept. getWebExt builds the JSON
 * the page reads to learn the screen orientation and a version string.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.support.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    //关闭弹窗
    public void onClose() {
        Logger.i("zfColse");
    }

    //SDK内消息Toast 显示
    public void showMessage(String message) {
        Logger.i("showJsMsg:" + message);
    }

    //修改密码
    public void onModifyPwd(String url) {
        Logger.i("modifyPwd:" + url);
    }

    //支付订单
    public void onZfOrder(String msg) {
        Logger.i("zfOrder:" + msg);
    }

    //打开第三方app
    public void openUrlScheme(String url) {
        Logger.i("openq0q0:" + url);
    }

    //切换游戏账户
    public void onSwitchAccount() {
        Logger.i("switchAccount");
    }

    //获取屏幕方向，版本号
    public String getWebExt() {
        JSONObject json = new JSONObject();
        try {
            if(AppUtils.isLandscape(getContext())){
                json.put("orientation","landscape");
            }else{
                json.put("orientation","portrait");
            }
            // A fixed string literal, so it does not follow any build setting.
            json.put("version", "3.0.304");
        } catch (JSONException e) {
            // If a put fails, the error is printed and whatever keys were already added are still
            // returned.
            e.printStackTrace();
        }
        Logger.i("webExt : " +json.toString());
        return json.toString();
    }

    //实名认证
    public void onRealNameResult(String msg) {
        Logger.i("realNameResult:" + msg);
    }
}
