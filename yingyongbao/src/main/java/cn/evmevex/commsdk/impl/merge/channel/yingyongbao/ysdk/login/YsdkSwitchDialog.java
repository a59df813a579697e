/*
 * Shows the last login platform's icon and starts auto-login through YsdkAutoLoginCallback unless
 * the user presses the switch button within three seconds. onCreate picks a layout by orientation,
 * moves the window upward by 30% of the display height, and starts a Timer. The switch button
 * dismisses the dialog, cancels that Timer and calls onCancel. The timer task instead dismisses
 * the dialog and calls onAutoLogin. A press before the delay ends cancels the Timer, so the
 * pending auto-login task does not run.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.AppUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Timer;
import java.util.TimerTask;

public class YsdkSwitchDialog extends Dialog {

    private Context context;
    private Button btn_swtich_user;
    private YsdkAutoLoginCallback ysdkAutoLoginCallback;
    private ImageView iv_login_platform_icon;
    /**
     * Compared with YsdkLoginType codes to pick the icon; any other value leaves the layout's
     * default image.
     */
    private int loginPlatform;
    /**
     * Created in onCreate; the switch button cancels it to stop the scheduled auto-login.
     */
    Timer timer;

    public YsdkSwitchDialog(Context context, int theme, int loginPlatform, YsdkAutoLoginCallback ysdkAutoLoginCallback) {
        super(context, theme);
        this.context = context;
        this.ysdkAutoLoginCallback = ysdkAutoLoginCallback;
        this.loginPlatform = loginPlatform;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.isLandscape((Activity) context)) {
            this.setContentView(ResourceUtil.getLayoutId(this.context, "ysdk_auto_login"));
        } else {
            this.setContentView(ResourceUtil.getLayoutId(this.context, "ysdk_auto_login_portrait"));
        }
        timer = new Timer();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        // Sets y to minus 30% of the display height; for a display 1920 pixels tall, (int)(1920 *
        // 0.3) = 576, so y = -576.
        lp.y = -(int) (d.getHeight() * 0.3);
        dialogWindow.setAttributes(lp);
        // 读取上次的登录记录
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);

        btn_swtich_user = findViewById(ResourceUtil.getId(this.context, "btn_swtich_user"));

        btn_swtich_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancelling before onCancel keeps the auto-login task from firing after the user
                // has chosen to switch.
                if (timer != null) {
                    timer.cancel();
                }
                ysdkAutoLoginCallback.onCancel();
            }
        });
        iv_login_platform_icon = findViewById(ResourceUtil.getId(this.context, "iv_login_platform_icon"));
        if (loginPlatform == YsdkLoginType.QQ_LOGIN) {
            iv_login_platform_icon.setImageResource(ResourceUtil.getMipmapId(context, "ysdk_logo_qq"));
        } else if (loginPlatform == YsdkLoginType.WECHAT_LOGIN) {
            iv_login_platform_icon.setImageResource(ResourceUtil.getMipmapId(context, "ysdk_logo_wechat"));
        }

        // 3秒后自动登录
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
                // The TimerTask runs on the Timer's background thread, which has no Looper.
                // prepare gives it one so the callback can use Handler-based code there, and loop
                // then keeps this thread processing that queue.
                Looper.prepare();
                ysdkAutoLoginCallback.onAutoLogin();
                Looper.loop();
            }
        }, 3000);

    }

    public interface YsdkAutoLoginCallback {
        void onCancel();

        void onAutoLogin();
    }


}
