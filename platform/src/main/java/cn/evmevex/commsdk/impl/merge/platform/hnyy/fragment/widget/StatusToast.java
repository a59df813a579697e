/*
 * Builds a short, centered custom toast from an inflated layout holding a message and a status
 * icon; everything is configured once in the constructor and show displays that same toast.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evmevex.commsdk.core.utils.ResourceUtil;

public class StatusToast {
    public static String STYLE_ERROR = "error";
    public static String STYLE_SUCCESS = "green";
    private Toast toast;
    private TextView messageView;
    private ImageView iconView;

    public StatusToast(Context context, String style, String text) {
        // Inflated with no parent because the view is handed to the Toast rather than attached to
        // a hierarchy.
        View mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceUtil.getLayoutId(context, "hnyy_toast_style"), null);
        messageView = mView.findViewById(ResourceUtil.getId(context, "toast_text"));
        messageView.setText(text);
        iconView = mView.findViewById(ResourceUtil.getId(context, "toast_iv"));
        // Styles are compared by string value: STYLE_SUCCESS picks the success icon, and every
        // other value, STYLE_ERROR or anything else, picks the error icon; a null style throws
        // here.
        if (style.equals(STYLE_SUCCESS)) {
            iconView.setImageResource(ResourceUtil.getMipmapId(context, "hnyy_tips_success"

            ));

        } else {
            iconView.setImageResource(ResourceUtil.getMipmapId(context, "hnyy_tips_error"
            ));
        }
        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(mView);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show() {
        toast.show();
    }
}
