/*
 * Shows a blocking loading indicator through one shared instance. getInstance lazily creates that
 * instance. showWithMessage and showWithoutMessage each build a fresh non-cancelable AlertDialog
 * from a named style and layout, and dismiss closes it. A static showing flag gates both show
 * methods, so another show call is ignored until dismiss clears the flag.
 */
package cn.evmevex.commsdk.core.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;

public class LoadingDialog {

    public static LoadingDialog instance;
    /**
     * Static, so it is shared by every caller. It is set true right after show and set false only
     * by dismiss, and both show methods return early while it is true.
     */
    private static boolean showing;
    private AlertDialog dialog;

    private LoadingDialog() {
        //private constructor
    }

    public static boolean isShowing() {
        return showing;
    }

    public static LoadingDialog getInstance() {
        // Checked once outside the lock and again inside it, so two threads racing here still
        // construct only one instance.
        if (instance == null) {
            synchronized (LoadingDialog.class) {
                if (instance == null) {
                    instance = new LoadingDialog();
                }
            }
        }
        return instance;
    }


    @SuppressLint("SetTextI18n")
    public void showWithMessage(Context context, String message) {
        // The context must be an Activity, since it is cast to check isFinishing. A null context,
        // a finishing Activity or a dialog already up makes the call do nothing.
        if (context == null || ((Activity) context).isFinishing() || showing) {
            return;
        }
        dialog = new AlertDialog.Builder(context, ResourceUtil.getStyleId(context, "yyxx_comm_loading_dialog")).create();
        View loadingView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "yyxx_comm_loading_dialog"), null);
        TextView loadingtTextView = loadingView.findViewById(ResourceUtil.getId(context, "id_tv_loadingmsg"));
        loadingtTextView.setText(message);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        showing = true;
        // Turning off cancel and outside-touch cancel means neither the back key nor a tap outside
        // closes the dialog; only dismiss does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The custom view is installed after show(), so it replaces the content the AlertDialog
        // set up while showing.
        dialog.setContentView(loadingView);
    }

    public void showWithoutMessage(Context context) {
        if (context == null || ((Activity) context).isFinishing() || showing) {
            return;
        }
        dialog = new AlertDialog.Builder(context, ResourceUtil.getStyleId(context, "yyxx_comm_loading_dialog")).create();
        View loadingView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "yyxx_comm_loading_dialog"), null);

        TextView loadingtTextView = loadingView.findViewById(ResourceUtil.getId(context, "id_tv_loadingmsg"));
        // Uses the same layout as showWithMessage, with the message text hidden instead of filled.
        loadingtTextView.setVisibility(View.GONE);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Only this variant applies window animations, taken from the named anim resource.
            window.setWindowAnimations(ResourceUtil.getAnimId(context, "yyxx_ui_rotate_anim"));
        }
        dialog.show();
        showing = true;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(loadingView);
    }

    public void dismiss() {
        // The flag is cleared only once a dialog has been built; calling dismiss twice just
        // dismisses the same dialog again.
        if (dialog != null) {
            dialog.dismiss();
            showing = false;
        }
    }
}
