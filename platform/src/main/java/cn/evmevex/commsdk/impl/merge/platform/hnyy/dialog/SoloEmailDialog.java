/*
 * Shows a page in a WebView with a transparent background and exposes PageJsInteraction to it as
 * "yyrhsdk". The layout is chosen by screen orientation. On Android P and later, the window
 * extends into the display cutout. The dialog cannot be cancelled, so it closes only through the
 * close button or a JS zfColse call. Non-web links are either opened as browsable intents or
 * swallowed. openUrlScheme lets the page launch a fixed app or any browsable intent URI.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import cn.evmevex.commsdk.impl.merge.platform.hnyy.action.PageJsInteraction;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget.StatusToast;
import cn.evmevex.support.AppUtils;

import java.net.URISyntaxException;

public class SoloEmailDialog extends BaseDialog {

    private ImageView closeButton;
    private WebView webView;
    private WebSettings webSettings;
    private String url;
    /**
     * Kept because the WebView callbacks and openUrlScheme start activities with it.
     */
    private Context context;

    /**
     * Leaves url null, so the page load in onCreate has no address to load.
     */
    public SoloEmailDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public SoloEmailDialog(@NonNull Context context, int themeResId, String url) {
        super(context, themeResId);
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait and landscape use different layouts, but both have to contain the wb_user_info
        // and close_btn ids used below.
        if (!AppUtils.isLandscape(context)) {
            setContentView(ResourceUtil.getLayoutId(context, "hnyy_usercenter_portait_dialog"));
        } else {
            setContentView(ResourceUtil.getLayoutId(context, "hnyy_email_dialog"));
        }
        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES only exists from API 28, so this block runs
        // only on P and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //延伸显示区域到耳朵区
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Back and outside taps do nothing, so the close button and the page's zfColse are the
        // only ways out.
        this.setCancelable(false);
        webView = findViewById(ResourceUtil.getId(context, "wb_user_info"));
        closeButton = findViewById(ResourceUtil.getId(context, "close_btn"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WebView is destroyed before dismiss, so this dialog instance cannot show the
                // page again after this.
                webView.destroy();
                SoloEmailDialog.this.dismiss();
            }
        });

        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否支持变焦
        webSettings.setBuiltInZoomControls(false);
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
                // Only web URLs are loaded inside the WebView; every other scheme is intercepted.
                if (url.startsWith("http:") || url.startsWith("https")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // These links are parsed as browsable intents. Afterwards the WebView goes back
                // one page, so it does not stay on the link that triggered them.
                if (url.startsWith("mqqwpa://")) {
                    try {
                        Intent intent = parseBrowsableIntent(url);
                        context.startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    webView.goBack();
                    return true;
                }

                // Any other non-web scheme is blocked without any action.
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // Downloads go to whichever app views the URL; if there is none, the failure
                    // is only printed.
                    context. startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Both the colour and the background drawable's alpha are set, so the dialog's own layout
        // shows through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.loadUrl(url);
    }

    @Override
    public void onClose() {
        super.onClose();
        dismiss();
    }

    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);
        new StatusToast(context, StatusToast.STYLE_ERROR, msg).show();
    }

    @Override
    public void openUrlScheme(String scheme) {
        super.openUrlScheme(scheme);
        Log.i("openq0q0", scheme);
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        if(scheme .equals("mqqwpa://")){
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                context.startActivity(intent);
            }catch (Exception  e){
                e.printStackTrace();
            }
        }else{
            try {
                Intent intent = parseBrowsableIntent(scheme);
                context.startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    private static Intent parseBrowsableIntent(String uri) throws URISyntaxException {
        // Parses the URI as an intent; URI_INTENT_SCHEME also accepts "intent:" URIs that carry
        // extras and a target.
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        // Clearing the component and the selector and requiring BROWSABLE means the intent is
        // resolved only to activities that declare themselves browsable, never to a component
        // named in the URI.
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
