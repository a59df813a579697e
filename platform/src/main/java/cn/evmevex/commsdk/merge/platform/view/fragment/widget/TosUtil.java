/*
 * Builds a short, centered toast from a custom layout with a message and a status icon. The caller
 * constructs it, then calls show.
 */
package cn.evmevex.commsdk.merge.platform.view.fragment.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evmevex.commsdk.core.utils.ResourceUtil;

public class TosUtil {

    public static String TOAST_GREEN = "green";
    public static String TOAST_ERROR = "error";
    private Toast mToast;

    private TextView mTextView;
    private ImageView mImageView;

    public TosUtil(Context context, String toastType, String message) {

        View toastRoot = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceUtil.getLayoutId(context, "yyxx_ui_toast_style"), null);

        mTextView = toastRoot.findViewById(ResourceUtil.getId(context,"toast_text"));
        mTextView.setText(message);

        mImageView = toastRoot.findViewById(ResourceUtil.getId(context,"toast_iv"));
        // Only the exact string "green" gets the success icon. Any other type, including
        // TOAST_ERROR, gets the error icon. A null type throws here.
        if (toastType.equals(TOAST_GREEN)) {
            mImageView.setImageResource(ResourceUtil.getMipmapId(context, "yyxx_ui_tips_success"));
        } else {
            mImageView.setImageResource(ResourceUtil.getMipmapId(context, "yyxx_ui_tips_error"));
        }

        // mToast is null in each new instance, so every TosUtil builds its own Toast.
        if (mToast == null) {
            mToast = new Toast(context);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        // The inflated view replaces the default toast view, and Gravity.CENTER with zero offsets
        // puts it in the middle of the screen.
        mToast.setView(toastRoot);
        mToast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show() {
        mToast.show();
    }
}
