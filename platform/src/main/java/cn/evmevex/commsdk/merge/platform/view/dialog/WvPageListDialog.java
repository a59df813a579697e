/*
 * Uses the same WebView dialog pattern as UserCenterDialog, but with one shared layout for both
 * orientations. On API 28 and later the window is drawn edge to edge into the display cutout, and
 * in portrait the content is shrunk to 90%. Page script reaches the overridden hooks through the
 * PageJsInteraction bridge: showJsMsg toasts, openq0q0 launches an external app, and zfColse and
 * the close button notify onClose and then dismiss. Because the dismiss override also notifies
 * onDissmiss, a listener sees onClose followed by onDissmiss on both close paths. modifyPwd and
 * realNameResult only log through the base class.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.action.PageJsInteraction;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.support.AppUtils;

import java.net.URISyntaxException;

/**
 * @describe: 列表webView对话框
 */
public class WvPageListDialog extends JsBaseDialog {

    private ImageView close_btn;

    private ImageView loading;
    private WebView webView;
    private Context context;
    private String url;
    private WebSettings webSettings;
    /**
     * Optional and public; every call site checks it for null before use.
     */
    public OnClosePageListener listener;
    /**
     * Hides the close button. The dialog is also non-cancelable, so closing is then left to page
     * hooks such as zfColse.
     */
    private boolean hiddenClose = false;

    public WvPageListDialog(Context context, int themeResId, String url) {
        super(context, themeResId);
        this.context = context;
        this.url = url;
    }

    public WvPageListDialog(Context context, int themeResId, String url, OnClosePageListener listener) {
        super(context, themeResId);
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    public WvPageListDialog(Context context, int themeResId, String url, OnClosePageListener listener, boolean hiddenClose) {
        super(context, themeResId);
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.hiddenClose = hiddenClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "yyxx_ui_webview_common_dialog"));
        // Cutout handling exists only from API 28 (P), where layoutInDisplayCutoutMode was added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();    // 获取窗口对象
            // These flags let the layout extend behind the status and navigation bars while
            // keeping stable insets.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES lets the window draw into a cutout on the short screen edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setCancelable(false);
        // In portrait the container is scaled to 0.9 on both axes around its default centre pivot,
        // so about 5% of margin shows on each side.
        if (!AppUtils.isLandscape(context)) {
            LinearLayout ll_webview_common = findViewById(ResourceUtil.getId(context, "ll_webview_common"));
            ll_webview_common.setScaleX(0.9f);
            ll_webview_common.setScaleY(0.9f);
        }
        webView = findViewById(ResourceUtil.getId(context, "wb_user_info"));
        close_btn = findViewById(ResourceUtil.getId(context, "close_btn"));

        loading = findViewById(ResourceUtil.getId(context, "yyxx_ui_loading"));
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "yyxx_ui_rotate_anim"));
        loading.startAnimation(rotateAnimation);

        // The button calls onClose, destroys the WebView and dismisses, and the dismiss override
        // then adds onDissmiss.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
                webView.destroy();
                dismiss();
            }
        });

        if (hiddenClose) {
            close_btn.setVisibility(View.GONE);
        }
        //webSettings的设置
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);     //允许访问文件
        webSettings.setJavaScriptEnabled(true);   //开启js
        // With caching off, every load is fetched fresh from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);        //关闭缩放控件
        webSettings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滑动条
        webView.setVerticalScrollBarEnabled(false);//垂直不显示滑动条
        // The bridge is built with this dialog, so page calls land on the overrides below under
        // the name yyrhsdk.
        webView.addJavascriptInterface(new PageJsInteraction(this), "yyrhsdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.clearAnimation();
                loading.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links starting with "http:" or "https" use the default handling, which loads
                // them inside this WebView.
                if (url.startsWith("http:") || url.startsWith("https")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // The fixed scheme is turned into a BROWSABLE intent with component and
                    // selector cleared and started from the context. Failures only print a trace.
                    // The WebView then steps back so it does not stay on the link.
                    if (url.startsWith("mqqwpa://")) {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            context.startActivity(intent);
                        } catch (URISyntaxException | ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        webView.goBack();
                        return true;
                    } else {
                        // Any other scheme is blocked without further action.
                        return true;
                    }

                }

            }
        });
        //下载点击事件
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to an external ACTION_VIEW handler instead of being fetched in the
                // dialog.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        // The transparent background plus zero alpha keeps the WebView from painting an opaque box
        // before the page renders.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.loadUrl(url);
    }

    @Override
    public void zfColse() {
        // The listener first gets onClose, then dismiss delivers onDissmiss.
        super.zfColse();
        if (listener != null) {
            listener.onClose();
        }
        dismiss();
    }

    /**
     * 报错信息提示
     */
    @Override
    public void showJsMsg(String msg) {
        super.showJsMsg(msg);
        // Every page message becomes an error-style toast.
        TosUtil tosUtil = new TosUtil(context, TosUtil.TOAST_ERROR, msg);
        tosUtil.show();
    }

    /**
     * 修改密码回调
     */
    @Override
    public void modifyPwd(String pwd) {
        // Nothing is stored here; the call is only logged by the base class.
        super.modifyPwd(pwd);
    }

    /**
     * 调起QQ
     */
    @Override
    public void openq0q0(String qq) {
        super.openq0q0(qq);
        // Null or empty input does nothing.
        if (TextUtils.isEmpty(qq)) {
            return;
        }
        // The bare scheme string starts the hard-coded package's launch intent. That intent is
        // null when the package is absent, and the exception startActivity then throws is caught
        // by the broad catch.
        if (qq.equals("mqqwpa://")) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Full links are parsed as intent URIs, limited to BROWSABLE, and cleared of component
            // and selector before starting.
            try {
                Intent intent = Intent.parseUri(qq, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                context.startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        // Every close path ends here, so onDissmiss follows the dialog's removal whether the
        // button, zfColse or an outside caller closed it.
        super.dismiss();
        if (listener != null) {
            listener.onDissmiss();
        }
    }

    @Override
    public void realNameResult(String realNameInfo) {
        // Only logged; no listener method is called.
        super.realNameResult(realNameInfo);
    }

    //页面关闭及实名结果回调
    public interface OnClosePageListener {
        void onClose();

        void onRealNameSuccess();

        void onDissmiss();
    }

}
