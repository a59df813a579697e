/*
 * Builds an exit-game confirmation dialog from an inflated layout and wires its two buttons to
 * listeners supplied to the Builder. Create stores the dialog, buttons and title view in static
 * fields, so setTitle and dialogDismiss act on the most recently created dialog and need Create to
 * have run first. The listeners are read only when a button is tapped, so they must be set before
 * that.
 */
package cn.evmevex.commsdk.merge.platform.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.AppUtils;

public class CustomExitGameDialog extends Dialog {
    /**
     * Static, so it is shared by every Builder and replaced by each Create call; a dialog from an
     * earlier Create can no longer be reached through it.
     */
    private static CustomExitGameDialog dialog;
    private static Button bt_exit_game;
    private static Button bt_goon_game;
    private static TextView issure_exit;

    public CustomExitGameDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setnegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Writes to the title view found by the last Create call, so Create has to come first.
         */
        public void setTitle(String title) {
            issure_exit.setText(title);

        }

        public void dialogDismiss() {
            dialog.dismiss();
        }

        /**
         * The layout is added as content first, because the buttons and title are then looked up
         * through the dialog, which only finds views after addContentView.
         */
        public CustomExitGameDialog Create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new CustomExitGameDialog(context, ResourceUtil.getStyleId(context, "yyxx_ui_base_dialog"));
            View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "yyxx_ui_exit_game_dialog"), null);
            // In portrait the whole container is drawn at 90% on both axes; scaling changes how it
            // is drawn, not the size it is given in layout.
            if (!AppUtils.isLandscape(context)) {
                LinearLayout ll_exit_game = layout.findViewById(ResourceUtil.getId(context, "ll_exit_game"));
                ll_exit_game.setScaleX(0.9f);    //在原有的基础上缩放90%
                ll_exit_game.setScaleY(0.9f);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bt_exit_game = dialog.findViewById(ResourceUtil.getId(context, "find_pwd_confirm_btn"));
            bt_goon_game = dialog.findViewById(ResourceUtil.getId(context, "find_pwd_cancel_btn"));
            // If the layout has no view with a given id, that button is left unwired instead of
            // failing here.
            if (bt_exit_game != null) {
                bt_exit_game.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at tap time, so a setPositiveButton call made
                        // after Create still takes effect.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (bt_goon_game != null) {
                bt_goon_game.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            issure_exit = dialog.findViewById(ResourceUtil.getId(context, "issure_exit"));
            return dialog;
        }
    }
}
