package cn.evmevex.commsdk.merge.platform.view.floating;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 悬浮按钮。The icon is added to the activity's content view on the first show(), at the start
 * edge for position 0 and at the end edge otherwise; a tap calls the OnIconClickListener. One icon
 * is kept per process, and release() removes it.
 */
public class FloatView {

    private static Builder current;

    public interface OnIconClickListener {
        void onClick();
    }

    public static class Builder {
        private Activity activity;
        private Bitmap icon;
        private Drawable menuBackground;
        private int position;
        private OnIconClickListener listener;
        private ImageView iconView;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public Builder setMenuBackground(Drawable menuBackground) {
            this.menuBackground = menuBackground;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setOnIconClickListener(OnIconClickListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            if (iconView == null) {
                iconView = new ImageView(activity);
                iconView.setImageBitmap(icon);
                iconView.setBackground(menuBackground);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                });
                int gravity = (position == 0 ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL;
                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(iconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            }
            iconView.setVisibility(View.VISIBLE);
            current = this;
        }

        // Does nothing if the icon was never shown.
        public void hide() {
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    // Does nothing if no icon was shown; a later show() adds the icon again.
    public static void release() {
        if (current != null && current.iconView != null) {
            ViewGroup parent = (ViewGroup) current.iconView.getParent();
            if (parent != null) {
                parent.removeView(current.iconView);
            }
            current.iconView = null;
        }
        current = null;
    }
}
