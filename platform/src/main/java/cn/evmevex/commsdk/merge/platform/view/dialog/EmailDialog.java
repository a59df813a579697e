/*
 * Shows a web page in a non-cancelable dialog and routes page actions back to native code.
 * onCreate picks a portrait or landscape layout and sets up the WebView with JavaScript, DOM
 * storage, no cache and a transparent background. It registers a PageJsInteraction under the name
 * yyrhsdk, so script can reach the overrides below, then loads the URL from the constructor. http
 * and https navigation stays in the WebView; mqqwpa links and openq0q0 requests go to other apps
 * through browsable intents, and downloads go to an ACTION_VIEW intent.
 */
package cn.evmevex.commsdk.merge.platform.view.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.action.PageJsInteraction;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.support.AppUtils;

import java.net.URISyntaxException;

public class EmailDialog extends JsBaseDialog {
    private Context context;
    private WebView webView;
    private ImageView close_btn;
    private String url;
    private WebSettings webSettings;

    public EmailDialog(Context context) {
        super(context);
        this.context = context;
    }

    public EmailDialog(Context context, int theme, String url) {
        super(context, theme);
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppUtils.isLandscape(context)) {
            setContentView(ResourceUtil.getLayoutId(context, "yyxx_ui_usercenter_portait_dialog"));
        } else {
            setContentView(ResourceUtil.getLayoutId(context, "yyxx_ui_email_dialog"));
        }
        // On Android 9 and above the content is laid out behind the system bars and into the
        // display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The attributes object is set back on the window so that the changed cutout mode is
            // applied.
            getWindow().setAttributes(getWindow().getAttributes());
        }
        // Back presses and outside touches do not close it; it closes only through close_btn or a
        // page call to zfColse.
        this.setCancelable(false);

        webView = findViewById(ResourceUtil.getId(context, "wb_user_info"));
        close_btn = findViewById(ResourceUtil.getId(context, "close_btn"));
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is destroyed before the dialog is dismissed, so the page stops when
                // the user closes it.
                webView.destroy();
                dismiss();
            }
        });
        //允许访问文件
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        //支持与JS交互
        webSettings.setJavaScriptEnabled(true);
        //关闭内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.addJavascriptInterface(new PageJsInteraction(this), "yyrhsdk");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.startsWith("mqqwpa://")) {
                    Intent intent;
                    try {
                        intent = parseBrowsableIntent(url);
                        context.startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    webView.goBack();
                    return true;
                } else {
                    // Any other scheme is dropped: returning true keeps the WebView from loading
                    // it, and nothing else is launched.
                    return true;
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
        webView.setBackgroundColor(Color.TRANSPARENT); //背景为透明
        webView.getBackground().setAlpha(0); //背景为透明
        webView.loadUrl(url);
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

    @Override
    public void openq0q0(String uri) {
        super.openq0q0(uri);
        Log.i("openq0q0", uri);
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (uri.equals("mqqwpa://")) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent it = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                context.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent;
            try {
                intent = parseBrowsableIntent(uri);
                context.startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adding CATEGORY_BROWSABLE and clearing the component and selector means only activities that
     * accept browsable intents can match, rather than an explicit target named inside the URI.
     */
    private static Intent parseBrowsableIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
