package cn.evmevex.commsdk.merge.platform.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.core.network.SdkRequest;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.action.PageJsInteraction;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.support.AppUtils;

public class HnPayDialog extends JsBaseDialog implements View.OnClickListener {
    private Context context;
    private WebView webView;
    /**
     * Set only by zfOrder from page script; while it is null or empty, dismiss makes no order
     * query.
     */
    private String orderId;
    private WebSettings webSettings;
    private ImageView iv_reback_close;
    private ICallback payCallBack;

    private SdkOrderInfo sdkOrderInfo;

    public HnPayDialog(Context context, int theme, SdkOrderInfo sdkOrderInfo, ICallback payCallBack) {
        super(context, theme);
        this.context = context;
        this.sdkOrderInfo = sdkOrderInfo;
        this.payCallBack = payCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "yyxx_ui_p_webview"));

        // In portrait the page container is drawn at 90% on both axes.
        if (!AppUtils.isLandscape(context)) {
            LinearLayout ll_p_wb = findViewById(ResourceUtil.getId(context, "ll_p_wb"));
            ll_p_wb.setScaleX(0.9f);    //在原有的基础上缩放90%
            ll_p_wb.setScaleY(0.9f);
        }

        iv_reback_close = findViewById(ResourceUtil.getId(context, "iv_reback_close"));
        iv_reback_close.setOnClickListener(this);
        webView = findViewById(ResourceUtil.getId(context, "wb_with_xd"));
        //允许访问文件
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        //支持与JS交互
        webSettings.setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //关闭内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new PageJsInteraction(this), "yyrhsdk");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // A plain WebChromeClient gives the page default handling for browser-side requests such
        // as JavaScript alerts.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.equals("yyrhsdk://pay_close")) {
                    dismiss();
                    return true;
                } else if (url.equals("yyrhsdk://pay_success")) {
                    dismiss();
                    return true;
                } else {
                    // Other yyrhsdk URLs are ignored. Any other scheme, such as a payment app
                    // link, is opened by the system in another app.
                    if (url.startsWith("yyrhsdk")) {
                        return true;
                    }
                    openWXPay(url);
                    return true;
                }
            }

            // Failures such as no app handling the scheme are dropped silently, and the page stays
            // where it was.
            private void openWXPay(String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });

        webView.loadUrl(sdkOrderInfo.getPay_web_url());
    }

    @Override
    public void onClick(View v) {
        // The dialog is its own click listener, so the close icon is recognised by its looked-up
        // resource id.
        if (v.getId() == ResourceUtil.getId(context, "iv_reback_close")) {
            dismiss();
        }
    }

    /**
     * Every close path goes through here. Each call schedules its own query, as long as zfOrder
     * has set an id by then.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (!TextUtils.isEmpty(orderId)) {
            // new Handler() binds to the calling thread's Looper, and the query runs 5000 ms later
            // on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkRequest.getInstance().queryOrder(context, orderId, sdkOrderInfo.getQuery_params(), new IRequestCallback() {
                        @Override
                        public void onResponse(ResultInfo info) {
                            payCallBack.onResult(info.code, info.data);
                        }
                    });
                }
            }, 5000);
        }
    }

    @Override
    public void zfOrder(String orderId) {
        super.zfOrder(orderId);
        // Kept for the query made when the dialog is dismissed; a later call replaces the earlier
        // id.
        this.orderId = orderId;
    }

    @Override
    public void zfColse() {
        super.zfColse();
        dismiss();
    }

    @Override
    public void showJsMsg(String message) {
        super.showJsMsg(message);
        new TosUtil(context, TosUtil.TOAST_ERROR, message).show();
    }
}
