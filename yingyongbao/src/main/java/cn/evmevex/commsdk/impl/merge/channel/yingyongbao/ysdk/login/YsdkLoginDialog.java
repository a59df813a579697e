/*
 * Shows a full-screen, title-less dialog with two login buttons. Each click passes the matching
 * YsdkLoginType code to the YsdkLoginDialogCallback given at construction. The layout is chosen by
 * screen orientation and looked up by name through ResourceUtil, and the buttons are wired only
 * after setContentView has run in onCreate. The context has to be an Activity, because it is cast
 * for the orientation check.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.AppUtils;

public class YsdkLoginDialog extends Dialog {
    private Context ct;
    private YsdkLoginDialogCallback callback = null;

    /**
     * Private, so callers can only build instances through the two-argument constructor below.
     */
    private YsdkLoginDialog(Context context) {
        super(context);
        ct = context;
    }

    public YsdkLoginDialog(Context context, YsdkLoginDialogCallback callback) {
        this(context);
        ct = context;
        this.callback = callback;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Throws ClassCastException if the dialog was created with a non-Activity context.
        if (AppUtils.isLandscape((Activity) ct)) {
            this.setContentView(ResourceUtil.getLayoutId(ct, "ysdk_login_landspace"));
        } else {
            this.setContentView(ResourceUtil.getLayoutId(ct, "ysdk_login"));

        }

        // Stretches the window to fill the screen; with the transparent background set above, only
        // the layout's own content is visible.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        btnInit();
    }

    private void btnInit() {
        ImageButton qqLoginBtn = findViewById(ResourceUtil.getId(getContext(), "qq_login_btn"));
        qqLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null callback makes the click a no-op rather than an error.
                if (callback != null) callback.loginType(YsdkLoginType.QQ_LOGIN);
            }
        });
        ImageButton wechatBtn = findViewById(ResourceUtil.getId(getContext(), "wechat_login_btn"));
        wechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.loginType(YsdkLoginType.WECHAT_LOGIN);
            }
        });
    }


    public interface YsdkLoginDialogCallback {
        void loginType(int loginType);
    }
}
