/*
 * A Dialog base class that supplies hook methods a web page can drive: closing, showing a message,
 * changing the password, placing an order, opening a link, switching account and reporting a
 * real-name result. In this base every hook except webExt only logs its argument, so subclasses
 * override the hooks their page uses. webExt is the one hook that builds a result: a JSON string
 * holding the screen orientation and a version.
 */
package cn.evmevex.commsdk.merge.platform.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.support.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBaseDialog extends Dialog {

    public JsBaseDialog(@NonNull Context context) {
        super(context);
    }

    public JsBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected JsBaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void zfColse() {
        Logger.i("zfColse");
    }

    public void showJsMsg(String msg) {
        Logger.i("showJsMsg:" + msg);
    }

    public void modifyPwd(String pwd) {
        Logger.i("modifyPwd");
    }

    public void zfOrder(String json) {
        Logger.i("zfOrder:" + json);
    }

    public void openq0q0(String uri) {
        Logger.i("openq0q0:" + uri);
    }

    public void switchAccount() {
        Logger.i("switchAccount");
    }

    /**
     * @return 当前横竖屏及版本信息
     */
    public String webExt() {
        // Builds {"orientation":"landscape","version":"3.0.402"} when AppUtils reports landscape
        // and "portrait" in all other cases; the version is a fixed literal.
        JSONObject json = new JSONObject();
        try {
            if (AppUtils.isLandscape(getContext())) {
                json.put("orientation", "landscape");
            } else {
                json.put("orientation", "portrait");
            }
            json.put("version", "3.0.402");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.i("webExt : " + json.toString());
        return json.toString();
    }

    public void realNameResult(String realNameInfo) {
        Logger.i("realNameResult:" + realNameInfo);
    }

}
