/*
 * Shows a web page in a non-cancelable dialog through a WebView, and passes the dialog to a
 * PageJsInteraction registered on that WebView so page script can call the overridden hooks. Those
 * hooks close the dialog, show an error toast, save a changed password into the last local
 * session, switch account, or open an external app link. onCreate must run before anything touches
 * webView, because it finds the views, configures the WebView and loads url last. Both the close
 * button and zfColse call the optional listener's onClose and then dismiss.
 */
package cn.evmevex.commsdk.merge.platform.view.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.action.PageJsInteraction;
import cn.evmevex.commsdk.merge.platform.view.fragment.widget.TosUtil;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;
import cn.evmevex.support.AppUtils;

import java.net.URISyntaxException;

/**
 * @describe: 用户中心对话框
 */
public class UserCenterDialog extends JsBaseDialog {

    private ImageView close_btn;
    /**
     * Page loaded at the end of onCreate; the one-argument constructor never sets it.
     */
    private String url;
    private WebView webView;
    private Context context;
    private ImageView loading;
    private WebSettings webSettings;
    /**
     * Optional and public, so callers may assign it after construction; every use checks for null.
     */
    public OnClosePageListener listener;
    /**
     * When true the close button is gone, and because the dialog is non-cancelable, only
     * page-driven hooks such as zfColse or switchAccount can close it.
     */
    private boolean hiddenClose = false;

    public UserCenterDialog(Context context) {
        super(context);
        this.context = context;
    }

    public UserCenterDialog(Context context, int themeResId, String url) {
        super(context, themeResId);
        this.context = context;
        this.url = url;
    }

    public UserCenterDialog(Context context, int themeResId, String url, OnClosePageListener listener) {
        super(context, themeResId);
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    public UserCenterDialog(Context context, int themeResId, String url, OnClosePageListener listener, boolean hiddenClose) {
        super(context, themeResId);
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.hiddenClose = hiddenClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait uses its own layout centred on screen, while landscape uses another layout
        // pinned to the left edge.
        if (!AppUtils.isLandscape(context)) {
            setContentView(ResourceUtil.getLayoutId(context, "yyxx_ui_usercenter_portait_dialog"));
            getWindow().getAttributes().gravity = Gravity.CENTER;
        } else {
            setContentView(ResourceUtil.getLayoutId(context, "yyxx_ui_usercenter_dialog"));
            getWindow().getAttributes().gravity = Gravity.LEFT;
        }
        // Back presses and outside touches do not close the dialog; closing goes only through the
        // button or the hooks.
        setCancelable(false);
        webView = findViewById(ResourceUtil.getId(context, "wb_user_info"));
        close_btn = findViewById(ResourceUtil.getId(context, "close_btn"));
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
                // The button path destroys the WebView before dismissing; zfColse dismisses
                // without destroying it.
                webView.destroy();
                dismiss();
            }
        });
        if (hiddenClose) {
            close_btn.setVisibility(View.GONE);
        }
        loading = findViewById(ResourceUtil.getId(context, "yyxx_ui_loading"));
        // The spinner keeps rotating until onPageFinished stops and hides it.
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "yyxx_ui_rotate_anim"));
        loading.startAnimation(rotateAnimation);
        //webSettings的设置
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);     //允许访问文件
        webSettings.setJavaScriptEnabled(true);   //开启js
        // LOAD_NO_CACHE makes every load go to the network, ignoring cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);        //关闭缩放控件
        webSettings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滑动条
        webView.setVerticalScrollBarEnabled(false);//垂直不显示滑动条
        // The bridge object is built with this dialog, and the page script sees it under the name
        // yyrhsdk.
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
                // Any URL starting with "http:" or "https" gets the default handling, so the
                // WebView loads it in place.
                if (url.startsWith("http:") || url.startsWith("https")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // The fixed scheme is parsed as an intent URI and limited to BROWSABLE.
                    // Component and selector are cleared so the intent resolves only by its data.
                    // A parse failure or a missing handler just prints a trace. goBack then
                    // returns the WebView to the page that made the request.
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
                        // Every other scheme is swallowed: returning true stops the WebView from
                        // loading it, and nothing else happens.
                        return true;
                    }

                }

            }
        });
        //下载点击事件
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved here; the URL is handed to whichever activity handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        // The transparent colour with zero alpha lets the dialog layout show through until the
        // page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.loadUrl(url);
    }

    /**
     * 关闭界面
     */
    @Override
    public void zfColse() {
        super.zfColse();
        if (listener != null) {
            listener.onClose();
        }
        dismiss();
    }

    /**
     * 修改密码--保存新密码到本地会话
     */
    @Override
    public void modifyPwd(String pwd) {
        // Reads the last locally stored session, overwrites only its password with the value from
        // the page, and saves it back through the same manager.
        super.modifyPwd(pwd);
        UserSession localLastSession = UserSessionManager.getInstance().getLocalLastSession();
        localLastSession.password = pwd;
        UserSessionManager.getInstance().saveSession(localLastSession);
    }

    /**
     * 报错信息提示
     */
    @Override
    public void showJsMsg(String msg) {
        super.showJsMsg(msg);

        // Page messages are always shown as an error-style toast.
        TosUtil tosUtil = new TosUtil(context, TosUtil.TOAST_ERROR, msg);
        tosUtil.show();

    }

    /**
     * 切换账号
     */
    @Override
    public void switchAccount() {
        super.switchAccount();
        // The dialog is dismissed before logging out. The game callback is then posted with code 1
        // and the text "Switch account.", but only if a logout callback is registered.
        dismiss();
        SdkPlatformImpl sdkPlatformImpl = SdkPlatformImpl.getInstance(context);
        sdkPlatformImpl.logout();
        // 通知游戏账号已登出，游戏回到登录流程; on the UI thread, as the page calls this on the
        // WebView's JavaScript thread.
        final ICallback logoutCallback = sdkPlatformImpl.logoutCallback;
        if (logoutCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    logoutCallback.onResult(1, "Switch account.");
                }
            });
        }
    }

    /**
     * 调起QQ
     */
    @Override
    public void openq0q0(String qq) {
        super.openq0q0(qq);
        Log.i("openq0q0", qq);
        // A null or empty argument is ignored.
        if (TextUtils.isEmpty(qq)) {
            return;
        }
        // The exact bare scheme string means "open the app". The launch intent of the hard-coded
        // package is started. If that package is absent, the launch intent is null and
        // startActivity throws, which the broad catch absorbs.
        if (qq.equals("mqqwpa://")) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any longer link is handled like the scheme branch in shouldOverrideUrlLoading: it is
            // parsed, limited to BROWSABLE and stripped of component and selector. There is no
            // goBack, because no page navigation happened.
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

    /**
     * 关闭用户中心界面
     */
    @Override
    public void dismiss() {
        // This override only delegates; unlike WvPageListDialog, it does not notify the listener
        // on dismiss.
        super.dismiss();
    }

    /**
     * 页面关闭及实名结果回调
     */
    public interface OnClosePageListener {
        void onClose();

        void onRealNameSuccess(String realNameInfo);

        void onDissmiss();
    }
}
