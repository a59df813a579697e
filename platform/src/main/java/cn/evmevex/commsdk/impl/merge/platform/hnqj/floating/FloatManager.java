/*
 * Keeps one floating icon per process. The first getInstance call builds a FloatView.Builder from
 * that activity's icon and menu background, and show() and hide() forward to it. Tapping the icon
 * opens a UserCenterDialog for SdkLoginInfo's user_center, at most once every two seconds.
 * release() clears the static FloatView state and the singleton, so the next getInstance builds
 * everything again.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnqj.floating;

import android.app.Activity;
import android.graphics.BitmapFactory;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.dialog.UserCenterDialog;
import cn.evmevex.commsdk.merge.platform.view.floating.FloatView;

/**
 * Singleton that owns the floating icon until release(); the builder is created once and reused by
 * show() and hide().
 */
public class FloatManager {

    private static FloatManager sInstance;

    /**
     * The activity is used only by the first call after start or release(); later calls return the
     * existing instance and ignore their argument.
     */
    public static FloatManager getInstance(Activity activity) {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // class lock, stops two racing threads from each constructing a manager.
        if (sInstance == null) {
            synchronized (FloatManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatManager(activity);
                }
            }
        }
        return sInstance;
    }

    /**
     * Wall-clock millis of the last accepted icon tap; starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;
    private FloatView.Builder floatView;

    public void initFloatView(final Activity activity) {

        // The builder is made only once per instance, so a later call with another activity
        // changes nothing.
        if (floatView == null) {
            floatView = new FloatView.Builder()
                    .setActivity(activity)
                    .setIcon(BitmapFactory.decodeResource(activity.getResources(), ResourceUtil.getMipmapId(activity, "qj_float_icon")))
                    .setMenuBackground(activity.getResources().getDrawable(ResourceUtil.getDrawableId(activity, "qj_game_float_menu_bg")))
                    .setPosition(0)
                    .setOnIconClickListener(new FloatView.OnIconClickListener() {
                        @Override
                        public void onClick() {
                            // 点击浮标图标
                            if (System.currentTimeMillis() - lastClickTime < 2000) {
                                return;
                            }
                            lastClickTime = System.currentTimeMillis();

                            UserCenterDialog dialog = new UserCenterDialog(activity, ResourceUtil.getStyleId(activity, "qj_half_black_dialog"), SdkLoginInfo.getInstance().user_center);
                            dialog.show();
                        }
                    });
        }

    }

    private FloatManager(Activity activity) {
        initFloatView(activity);
    }

    public void release() {
        // Clears the static FloatView state, then nulls the singleton so getInstance builds a
        // fresh manager and builder.
        FloatView.release();
        sInstance = null;
    }

    public void show() {
        // Guards against a builder that was never built; calls on a released instance still reach
        // its old builder.
        if (floatView != null) {
            floatView.show();
        }
    }

    public void hide() {
        if (floatView != null) {
            floatView.hide();
        }
    }

}
