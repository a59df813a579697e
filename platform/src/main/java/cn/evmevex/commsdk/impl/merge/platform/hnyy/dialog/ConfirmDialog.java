/*
 * Builds a two-button confirmation dialog from a named layout and theme, which are looked up by
 * name through ResourceUtil. Callers set the two click listeners on the Builder, call create(),
 * and only then use setMessage and dismiss. Those two methods depend on the views and dialog that
 * create() fills in. In portrait the whole content block is shrunk to 90%.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.AppUtils;

public class ConfirmDialog extends Dialog {
    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Keeps the built dialog and its views in fields, so one Builder instance is tied to the last
     * dialog created.
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener confirmListener;
        private Button confirmButton;
        private Button cancelButton;
        private TextView messageView;
        private ConfirmDialog dialog;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only stored here; it is attached to the button inside create(), so it has to be set
         * before create() and before any click.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        /**
         * Same timing as the positive listener. If it is never set, a cancel click dereferences a
         * null listener.
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * messageView is only assigned at the end of create(), so calling this earlier fails on a
         * null view.
         */
        public void setMessage(String message) {
            messageView.setText(message);
        }

        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * The order matters: the content view has to be added before dialog.findViewById can find
         * the buttons and the message view. Listeners are wired to the buttons only if the views
         * exist.
         */
        public ConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new ConfirmDialog(context, ResourceUtil.getStyleId(context, "hnyy_base_dialog"));
            // Inflated with a null parent, so the layout's own root layout params are dropped; the
            // explicit WRAP_CONTENT params below replace them.
            View layout = inflater.inflate(
                    ResourceUtil.getLayoutId(context, "hnyy_exit_game_dialog"), null);
            //竖屏中整体缩放
            if(!AppUtils.isLandscape(context)){
                LinearLayout linearLayout = layout.findViewById(ResourceUtil.getId(context, "ll_exit_game"));
                linearLayout.setScaleX(0.9f);
                linearLayout.setScaleY(0.9f);
            }
            // Both dimensions use WRAP_CONTENT, so the dialog is sized to its content rather than
            // to the window.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            confirmButton = dialog.findViewById(ResourceUtil.getId(context, "find_pwd_confirm_btn"));
            cancelButton = dialog.findViewById(ResourceUtil.getId(context, "find_pwd_cancel_btn"));
            if (null != confirmButton) {
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog passed on is this Builder's dialog, so the listener can
                        // dismiss it directly.
                        confirmListener.onClick(dialog, BUTTON_POSITIVE);
                    }
                });
            }

            if (null != cancelButton) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        cancelListener.onClick(dialog, BUTTON_NEGATIVE);
                    }
                });
            }

            // Not null-checked, unlike the buttons; setMessage depends on this id being present in
            // the layout.
            messageView = dialog.findViewById(ResourceUtil.getId(context, "hnyy_issure_exit"));
            return dialog;
        }
    }
}
