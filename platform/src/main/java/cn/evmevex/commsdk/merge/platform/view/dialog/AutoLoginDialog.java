/*
 * Shows a bar at the top of the screen naming the last saved account and, two seconds after
 * Builder.Create, logs that account in unless the user cancels. Create inflates the bar, reads the
 * last local session into lastUserSession and schedules the timer task. The task closes the bar,
 * calls LoginViewModel.accountLogin with the session's name, password and login token, and passes
 * the result to CloseDialogCallback. Tapping the cancel text stops the timer and hands the dialog
 * to the positive-button listener instead.
 */
package cn.evmevex.commsdk.merge.platform.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginDialog extends Dialog {

    public AutoLoginDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The cast truncates, so 50 dp at density 1.5 gives 75 px and 0.5 dp at density 1.0 gives 0.
     */
    public static int dp2Px(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private AutoLoginDialog dialog;
        private TextView auto_login_cancel_text, auto_login_account_text;
        private Timer timer;
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private LoginViewModel loginViewModel;
        private UserSession lastUserSession;
        private CloseDialogCallback closeDialogCallback;

        public Builder(Context context, LoginViewModel loginViewModel) {
            this.context = context;
            this.loginViewModel = loginViewModel;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setCloseDialogCallback(CloseDialogCallback closeDialogCallback) {
            this.closeDialogCallback = closeDialogCallback;
            return this;
        }

        /**
         * Runs on the Timer's own thread; a TimerTask can be scheduled only once, so Create must
         * run at most once per Builder.
         */
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The timer thread has no looper of its own; loop() at the end holds the thread
                // until onResult calls quitSafely, so the thread ends only after the login
                // answers.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                dialogDismiss();
                loginViewModel.accountLogin((Activity) context, lastUserSession.uname,
                        lastUserSession.password, lastUserSession.login_token, new ICallback() {
                            @Override
                            public void onResult(int code, String message) {
                                looper.quitSafely();
                                // Code 1 is success and any other code is a failure;
                                // setCloseDialogCallback must have been called by the time the
                                // login answers.
                                if (code == 1) {
                                    closeDialogCallback.onLoginSuccess();
                                }else{
                                    closeDialogCallback.onLoginFail();
                                }
                            }
                        });
                Looper.loop();
            }
        };

        /**
         * Used by the timer task; once a cancel tap has nulled the timer, only the dismiss runs.
         */
        public void dialogDismiss() {
            if (timer != null) {
                timer.cancel();
            }
            dialog.dismiss();
        }

        public AutoLoginDialog Create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new AutoLoginDialog(context, ResourceUtil.getStyleId(context, "yyxx_ui_auto_login_dialog"));

            // 实例化自动登录的布局
            View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "yyxx_ui_quick_login_bar"), null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Moves the top-anchored bar 50 dp down from the top edge.
            layoutParams.y = dp2Px(50, context);
            window.setAttributes(layoutParams);
            dialog.addContentView(layout, params);
            auto_login_cancel_text = dialog.findViewById(ResourceUtil.getId(context, "auto_login_cancel_text"));
            auto_login_account_text = dialog.findViewById(ResourceUtil.getId(context, "auto_login_account_text"));
            if (auto_login_cancel_text != null) {
                auto_login_cancel_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Nulling the timer makes a later dialogDismiss skip the cancel. The bar
                        // stays up here; the positive listener, which must be set before the tap,
                        // gets the dialog and decides what happens next.
                        timer = null;
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            String gameTip = context.getString(ResourceUtil.getStringId(context, "yyxx_ui_enter_game_tip"));
            // Create needs a saved last session; its name followed by the enter-game tip becomes
            // the bar's text.
            lastUserSession = UserSessionManager.getInstance().getLocalLastSession();
            String contentStr = lastUserSession.uname;
            contentStr = contentStr + gameTip;
            auto_login_account_text.setText(contentStr);
            dialog.setCancelable(false);

            timer = new Timer();
            // The two-second delay starts here, not when the caller shows the returned dialog;
            // setCancelable(false) above keeps the back key from closing the bar in the meantime.
            timer.schedule(task, 2 * 1000);

            return dialog;
        }
    }

    public interface CloseDialogCallback {
        void onLoginSuccess();

        void onLoginFail();
    }
}
