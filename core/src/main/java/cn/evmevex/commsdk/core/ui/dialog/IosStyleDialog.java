/*
 * Builds a one-button dialog from resources looked up by name. The nested Builder stores a click
 * listener. showWithContent then creates the dialog with a named style, inflates a named layout
 * into it, sets the message text and wires the confirm view to that listener with BUTTON_POSITIVE.
 * The Builder keeps the last dialog it created, and dismissDialog acts on that dialog, so
 * dismissDialog needs showWithContent to have run first.
 */
package cn.evmevex.commsdk.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;

public class IosStyleDialog extends Dialog {


    public IosStyleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {
        private IosStyleDialog instance;
        private TextView confirmView;
        private TextView contentView;
        private Context context;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfirmListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Dismisses the dialog made by the most recent showWithContent call; before that call
         * instance is still null.
         */
        public void dismissDialog() {
            instance.dismiss();
        }

        /**
         * Each call builds a fresh dialog and replaces the stored one, then returns it.
         */
        public IosStyleDialog showWithContent(String content) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            instance = new IosStyleDialog(context, ResourceUtil.getStyleId(context, "yyxx_comm_base_dialog"));
            View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "yyxx_comm_ios_style_dialog"), null);

            // The layout must be added before the findViewById calls below, because they search
            // the dialog's window for the named ids.
            instance.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            confirmView = instance.findViewById(ResourceUtil.getId(context, "confirm"));
            contentView = instance.findViewById(ResourceUtil.getId(context, "content"));
            contentView.setText(content);
            // The confirm view is wired only if the layout has the confirm id. The listener field
            // is read when the click happens, so a listener set after this call is still the one
            // used.
            if (confirmView != null) {
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(instance, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            return instance;
        }
    }
}
