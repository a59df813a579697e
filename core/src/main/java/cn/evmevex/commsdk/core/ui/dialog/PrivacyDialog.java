/*
 * Shows a non-cancelable dialog that holds a web page and two buttons, and reports the user's
 * choice through PrivacyListener. The four-argument constructor stores the context, page URL and
 * listener. onCreate inflates the named layout, wires both buttons, configures the WebView and
 * loads the URL, and it relies on the context and url from that constructor for every lookup.
 * Either button calls its listener method when one is set, then destroys the WebView and dismisses
 * the dialog.
 */
package cn.evmevex.commsdk.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.evmevex.commsdk.core.utils.ResourceUtil;

public class PrivacyDialog extends Dialog {

    private Context context;

    String url;

    private Button disagreeButton;
    private Button agreeButton;

    PrivacyListener listener;

    public PrivacyDialog(Context context) {
        super(context);
    }

    public PrivacyDialog(Context context, int themeResId, String url, PrivacyListener listener) {
        super(context, themeResId);
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "yyxx_comm_privacy_dialog"));
        WebView webView = findViewById(ResourceUtil.getId(context, "wb_user_info"));
        disagreeButton = findViewById(ResourceUtil.getId(context, "btn_disagree"));
        agreeButton = findViewById(ResourceUtil.getId(context, "btn_agree"));
        // With cancel off, neither the back key nor an outside tap closes the dialog, so only the
        // two buttons end it.
        setCancelable(false);

        // The listener is called before the WebView is destroyed and the dialog dismissed. With a
        // null listener the button just closes the dialog.
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDisagree();
                }
                webView.destroy();
                dismiss();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }
                webView.destroy();
                dismiss();
            }
        });

        // JavaScript, file access and DOM storage are turned on, and caching is off, so the page
        // is fetched fresh each time the dialog opens.
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不显示放大缩小图标
        webSettings.setBuiltInZoomControls(false);
        //开启DOM存储
        webSettings.setDomStorageEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // A link that starts a download is handed to an external activity through an ACTION_VIEW
        // intent with the browsable category, started from the stored context.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            }
        });
        // A transparent color plus zero background alpha let the dialog's own layout show through
        // the page area.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        // Loading starts last, after every setting and client is in place, so they all apply to
        // the first page.
        webView.loadUrl(this.url);
    }

    public interface PrivacyListener {
        void onDisagree();

        void onAgree();
    }
}
