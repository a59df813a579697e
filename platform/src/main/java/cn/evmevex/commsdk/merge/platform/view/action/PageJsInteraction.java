/*
 * Bridges calls from page JavaScript to a JsBaseDialog. Each method forwards its arguments
 * unchanged to the same-named method on the dialog passed to the constructor, and webExt hands
 * that dialog's string back to the page.
 */
package cn.evmevex.commsdk.merge.platform.view.action;

import android.webkit.JavascriptInterface;

import cn.evmevex.commsdk.merge.platform.view.dialog.JsBaseDialog;

/**
 * js JsInterface
 */
public class PageJsInteraction {
    private JsBaseDialog baseDialog;

    public PageJsInteraction(JsBaseDialog baseDialog) {
        this.baseDialog = baseDialog;
    }

    @JavascriptInterface
    public void zfColse() {
        baseDialog.zfColse();
    }

    @JavascriptInterface
    public void showJsMsg(String message) {
        baseDialog.showJsMsg(message);
    }

    @JavascriptInterface
    public void modifyPwd(String message) {
        baseDialog.modifyPwd(message);
    }

    @JavascriptInterface
    public void zfOrder(String orderId) {
        baseDialog.zfOrder(orderId);
    }

    @JavascriptInterface
    public void openq0q0(String url) {
        baseDialog.openq0q0(url);
    }

    @JavascriptInterface
    public String webExt() {
        return baseDialog.webExt();
    }

    @JavascriptInterface
    public void switchAccount() {
        baseDialog.switchAccount();
    }

    @JavascriptInterface
    public void realNameResult(String data) {
        baseDialog.realNameResult(data);
    }
}
