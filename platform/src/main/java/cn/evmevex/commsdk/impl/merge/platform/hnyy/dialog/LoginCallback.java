/*
 * Receives the login result for a LoginTask. It first quits the looper that the task's thread is
 * blocked in, which lets that timer thread finish. It then reports success to the switch-account
 * dialog's listener when code is 1, and failure for any other code.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog;

import cn.evmevex.commsdk.base.internal.ICallback;

class LoginCallback implements ICallback {

    final LoginTask task;

    LoginCallback(LoginTask task) {
        this.task = task;
    }


    @Override
    public void onResult(int code, String data) {
        // Quitting first means the task's Looper.loop() returns whatever the listener does next.
        task.looper.quit();
        if (code == 1) {
            task.dialogBuilder.listener.onSuccess();
        } else {
            task.dialogBuilder.listener.onFailure();
        }
    }
}
