/*
 * Bridges JavaScript in a WebView page to the BaseDialog passed to the constructor. Each
 * @JavascriptInterface method forwards its argument unchanged to one dialog hook. Only webExt
 * returns a value to the page. Which dialog subclass is passed decides what each call really does.
 * PayDialog and SoloEmailDialog register it under the name "yyrhsdk".
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.action;

import android.webkit.JavascriptInterface;

import cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog.BaseDialog;

public class PageJsInteraction {

    /**
     * Every bridge method dereferences this field, so it must be non-null; the bridge never
     * changes it after construction.
     */
    private BaseDialog dialog;

    public PageJsInteraction(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @JavascriptInterface
    public void zfColse() {
        dialog.onClose();
    }

    @JavascriptInterface
    public void showJsMsg(String msg) {
        dialog.showMessage(msg);
    }

    @JavascriptInterface
    public void modifyPwd(String time) {
        dialog.onModifyPwd(time);
    }

    @JavascriptInterface
    public void zfOrder(String msg) {
        dialog.onZfOrder(msg);
    }

    @JavascriptInterface
    public void openq0q0(String msg) {
        dialog.openUrlScheme(msg);
    }

    @JavascriptInterface
    public String webExt() {
        return dialog.getWebExt();
    }

    @JavascriptInterface
    public void switchAccount() {
        dialog.onSwitchAccount();
    }

    @JavascriptInterface
    public void realNameResult(String msg) {
        dialog.onRealNameResult(msg);
    }

}
