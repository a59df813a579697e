/*
 * Timer work that dismisses the switch-account dialog and starts an account login with the saved
 * session's name, password and token. The thread gets its own Looper so the login call has one to
 * post to. LoginCallback quits that Looper when a result arrives. Until then, the timer thread
 * stays blocked in loop().
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog;

import android.app.Activity;
import android.os.Looper;

import java.util.TimerTask;

class LoginTask extends TimerTask {
    final AutoLoginDialog.SwitchAccountDialog dialogBuilder;
    Looper looper;

    LoginTask( AutoLoginDialog.SwitchAccountDialog dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void run() {
        // prepare() throws if this thread already has a Looper, so each TimerTask run must use a
        // fresh thread state.
        Looper.prepare();
        looper = Looper.myLooper();
        dialogBuilder.dismiss();
        // The dialog's context is cast to Activity, so the dialog has to have been created from an
        // Activity.
        dialogBuilder.loginViewModel.accountLogin((Activity) dialogBuilder.context, dialogBuilder.session.uname,
                dialogBuilder.session.password, dialogBuilder.session.login_token, new LoginCallback(this));
        Looper.loop();
    }
}
