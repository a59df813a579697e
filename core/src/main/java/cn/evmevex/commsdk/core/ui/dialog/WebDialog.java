/*
 * Shows a payment web page taken from an SdkOrderInfo inside a dialog. A close icon, a JavaScript
 * call or special navigation URLs close it. onCreate inflates the named layout, shrinks the web
 * container to 90% in portrait, configures the WebView, registers a JavaScript bridge and a
 * URL-filtering client, then loads the order's pay_web_url. Navigation to http or https stays
 * inside the WebView. The two yyrhsdk close and success URLs dismiss the dialog, other yyrhsdk
 * URLs are dropped, and any other scheme is sent to an external activity.
 */
package cn.evmevex.commsdk.core.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.AppUtils;

public class WebDialog extends Dialog implements View.OnClickListener {

    private WebView webView;
    private Context context;
    private ImageView closeView;
    private SdkOrderInfo orderInfo;
    private WebSettings webSettings;

    public WebDialog(Context context, int themeResId, SdkOrderInfo orderInfo) {
        super(context, themeResId);
        this.context = context;
        this.orderInfo = orderInfo;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "yyxx_comm_p_webview"));

        // In portrait both axes scale by 0.9, so a 1000-pixel-wide container draws 900 pixels wide
        // around its pivot. Landscape keeps full size.
        boolean landscape = AppUtils.isLandscape(context);
        if (!landscape) {
            LinearLayout webLayout = findViewById(ResourceUtil.getId(context, "ll_p_wb"));
            webLayout.setScaleX(0.9f);
            webLayout.setScaleY(0.9f);
        }
        closeView = findViewById(ResourceUtil.getId(context, "iv_reback_close"));
        // The dialog itself is the click listener, and onClick filters clicks by the close icon's
        // id.
        closeView.setOnClickListener(this);

        webView = findViewById(ResourceUtil.getId(context, "wb_with_xd"));
        webSettings = webView.getSettings();

        // 允许访问文件
        webSettings.setAllowFileAccess(true);

        //设置Java与JS交互
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不显示放大缩小图标
        webSettings.setBuiltInZoomControls(false);
        //开启DOM存储
        webSettings.setDomStorageEnabled(true);

        // Page scripts reach this object under the name given to addJavascriptInterface. Only
        // methods marked @JavascriptInterface can be called from the page, and zfColse dismisses
        // the dialog.
        class js2Native {
            @JavascriptInterface
            public void zfColse() {
                WebDialog.this.dismiss();
            }
        }

        webView.addJavascriptInterface(new js2Native(), "yyrhsdk");

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            // Opens the URI in whatever activity handles ACTION_VIEW with the browsable category.
            // Clearing the component and selector leaves resolution to the data and category
            // alone. Any exception, such as having no matching activity, is swallowed, so the
            // click simply does nothing.
            private void openExternal(String uri){
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(uri);
                    intent.setData(content_url);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    context.startActivity(intent);
                }catch (Exception ex){

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http: and any URL beginning with https are left to the WebView by returning
                // super's result. Every other branch ends at return true, which stops the WebView
                // from loading that URL itself.
                if (url.startsWith("http:") || url.startsWith("https")) {//当前URL如果是http执行下面
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.equals("yyrhsdk://pay_close")) {
                    WebDialog.this.dismiss();
                } else if(url.equals("yyrhsdk://pay_success")){
                    WebDialog.this.dismiss();
                } else {
                    // yyrhsdk URLs other than the two exact matches above are consumed with no
                    // action.
                    if(url.startsWith("yyrhsdk")){

                    }else{
                        openExternal(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Downloads are handled the same way as in the privacy dialog: the URL is opened in an
        // external activity through a browsable ACTION_VIEW intent.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            }
        });
        // orderInfo must be non-null, since its pay URL is read here as the first page.
        webView.loadUrl(orderInfo.getPay_web_url());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onClick(View v) {
        // The id is resolved by name on each click and compared with the clicked view's id.
        if (v.getId() == ResourceUtil.getId(context, "iv_reback_close")) {
            dismiss();
        }
    }
}
