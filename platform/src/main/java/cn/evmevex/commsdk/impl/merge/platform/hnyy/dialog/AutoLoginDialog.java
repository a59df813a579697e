/*
 * Builds a top-anchored, non-cancelable banner that shows the last stored session's account and
 * schedules a LoginTask 2000 ms after create. SwitchAccountDialog works as a builder: set the
 * cancel and result listeners first, then call create, which inflates the layout, places the
 * window 50 dp below the top, fills the account text and starts the timer. Tapping the cancel text
 * stops the timer and reports BUTTON_POSITIVE to the cancel listener. dismiss also stops the timer
 * before closing. dismiss needs create to have run first, because it closes the dialog that create
 * builds.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.LoginViewModel;
import cn.evmevex.commsdk.merge.user.UserSession;
import cn.evmevex.commsdk.merge.user.UserSessionManager;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginDialog extends Dialog {
    public AutoLoginDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The result is truncated toward zero. Example: 50 dp at density 2.0 gives 100 px, and at
     * density 1.5 gives 75 px.
     */
    public static int dpToPx(float dpValue, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public interface SwitchAccountDialogListener {

        void onSuccess();

        void onFailure();
    }


    public static class SwitchAccountDialog {
        Context context;
        UserSession session;
        private DialogInterface.OnClickListener cancelListener;
        LoginViewModel loginViewModel;
        SwitchAccountDialogListener listener;
        /**
         * The task is built when the builder is built and receives this builder. A TimerTask can
         * be scheduled only once, so a second create on the same builder would throw
         * IllegalStateException at schedule.
         */
        TimerTask task = new LoginTask(this);
        private AutoLoginDialog dialog;
        private Timer timer;
        private TextView cancelText;
        private TextView accountText;

        public SwitchAccountDialog(Context context, LoginViewModel loginViewModel) {
            this.context = context;
            this.loginViewModel = loginViewModel;
        }

        public SwitchAccountDialog setCancelListener(DialogInterface.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }


        public SwitchAccountDialog setListener(SwitchAccountDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public void dismiss() {
            if (null != timer) {
                timer.cancel();
            }
            dialog.dismiss();
        }

        public AutoLoginDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new AutoLoginDialog(context, ResourceUtil.getStyleId(context, "hnyy_auto_login_dialog"));
            View layout = inflater.inflate(
                    ResourceUtil.getLayoutId(context, "hnyy_quick_login_bar"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.TOP);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // With TOP gravity, y is measured down from the top edge, so the banner sits 50 dp
            // below it.
            lp.y = dpToPx(50, context);
            dialogWindow.setAttributes(lp);

            cancelText = dialog.findViewById(ResourceUtil.getId(context, "auto_login_cancel_text"));
            accountText = dialog.findViewById(ResourceUtil.getId(context, "auto_login_account_text"));
            // The cancel hook is attached only when the layout contains that view.
            if (null != cancelText) {
                cancelText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (null != timer) {
                            timer.cancel();
                        }
                        // cancelListener is invoked without a null check, so setCancelListener
                        // must have been called before the user can tap cancel.
                        timer = null;
                        cancelListener.onClick(dialog, BUTTON_POSITIVE);
                    }
                });
            }

            String content = context.getString(ResourceUtil.getStringId(context, "hnyy_enter_game_tip"));
            // getLocalLastSession must return a session here, because uname is read from it right
            // away. The message is uname followed by the tip string.
            session =  UserSessionManager.getInstance().getLocalLastSession();
                    String message =  session.uname+content;
            accountText.setText(message);
            // Non-cancelable, so the back key cannot close the banner while the task is pending.
            // Only the cancel text or dismiss stops the timer.
            dialog.setCancelable(false);

            timer = new Timer();
            // This is a one-shot run after 2000 ms. java.util.Timer runs it on its own background
            // thread, not the UI thread.
            timer.schedule(task, 2000);
            return dialog;
        }
    }
}
