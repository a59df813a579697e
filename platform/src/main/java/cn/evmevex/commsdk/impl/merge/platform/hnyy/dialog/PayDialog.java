package cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.action.PageJsInteraction;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.StatusToast;
import cn.evmevex.support.AppUtils;

/**
 * 充值/购买 窗
 */
public class PayDialog extends BaseDialog implements View.OnClickListener {

    private ImageView closeButton;
    /**
     * Kept separately from getContext() because OrderQueryTask and the WebView callbacks read it
     * directly.
     */
    Context context;
    private WebView webView;
    private WebSettings webSettings;
    SdkOrderInfo orderInfo;
    ICallback callback;
    /**
     * Null until the page calls zfOrder. It decides whether dismiss triggers an order query.
     */
    String orderId;

    public PayDialog(@NonNull Context context, int themeResId, SdkOrderInfo orderInfo,ICallback callback) {
        super(context, themeResId);
        this.context = context;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "hnyy_p_webview"));
        //竖屏中整体缩放
        if(!AppUtils.isLandscape(context)){
            LinearLayout cwlin =  findViewById(ResourceUtil.getId(context, "ll_p_wb"));
            cwlin.setScaleX(0.9f);
            cwlin.setScaleY(0.9f);
        }
        closeButton = findViewById(ResourceUtil.getId(context, "iv_reback_close"));
        closeButton.setOnClickListener(this);
        webView = findViewById(ResourceUtil.getId(context, "wb_with_xd"));

        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否支持变焦
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);

        // The page reaches the bridge methods as window.yyrhsdk.*, such as yyrhsdk.zfOrder(id).
        webView.addJavascriptInterface(new PageJsInteraction(this), "yyrhsdk");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            // Any failure, such as no app handling the scheme, is swallowed, so the link simply
            // does nothing.
            private void openExternal(String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception ignore) {
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                String head = url.substring(0, 5);
                if (!head.equals("http:") && !head.equals("https")) {
                    //需要单独判断的重定向情况
                    if (url.equals("yyrhsdk://pay_close")) {
                        //关闭窗口
                        PayDialog.this.dismiss();
                        return true;
                    } else if (url.equals("yyrhsdk://pay_success")) {
                        //关闭窗口
                        PayDialog.this.dismiss();
                        return true;
                    } else if (url.startsWith("yyrhsdk")) {
                        return true;
                    } else {
                        // Every remaining non-web scheme is handed to the system as an ACTION_VIEW
                        // intent and kept out of the WebView.
                        openExternal(url);
                        return true;
                    }
                }
                // http and https URLs use the default handling, so the WebView loads them itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to whatever app handles ACTION_VIEW for the URL; if none
                // exists, nothing happens.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                }
            }
        });

        webView.loadUrl(orderInfo.getPay_web_url());
    }

    @Override
    public void onClick(View view) {
        // Compares by resource id because this listener is attached only to the close icon, but
        // ids are resolved by name at runtime.
        if (view.getId() == ResourceUtil.getId(context, "iv_reback_close")) {
            PayDialog.this.dismiss();
        }
    }

    /**
     * Each call schedules another query while orderId is set, so closing twice queries twice. new
     * Handler() binds to the calling thread's Looper, so dismiss must run on a thread that has
     * one.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (!TextUtils.isEmpty(orderId)) {
            // The five-second delay gives the payment time to settle before the order status is
            // asked for.
            new Handler().postDelayed(new OrderQueryTask(this), 5000);
            return;
        }
    }

    @Override
    public void onZfOrder(String msg) {
        super.onZfOrder(msg);
        // Stores the order id; a later zfOrder call overwrites it, so only the most recent id is
        // queried.
        orderId = msg;
    }

    /**
     * 关闭
     */
    @Override
    public void onClose() {
        super.onClose();
        PayDialog.this.dismiss();
    }

    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);
        // Shows the page's message as an error-style toast, in addition to the log line written by
        // super.
        new StatusToast(context, StatusToast.STYLE_ERROR, msg).show();
    }
}
