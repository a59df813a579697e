/*
 * Keeps one shared floating icon menu, built from the activity passed on the first getInstance
 * call. Tapping the icon opens a user-center dialog with the logged-in user's center data, at most
 * once every two seconds. show and hide pass through to the built menu. destroy releases the float
 * view and clears the shared instance, so the next getInstance builds a new menu from whatever
 * activity it is given.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.floating;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;

import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.dialog.UserCenterDialog;
import cn.evmevex.commsdk.merge.platform.view.floating.FloatView;

/**
 * 管理悬浮按钮的类
 */
public class FloatingMenuManager {

    /**
     * Single shared instance until destroy(). Only the first call's activity builds the menu;
     * later calls return that instance whatever activity they pass.
     */
    private static FloatingMenuManager instance;
    /**
     * Built once in initMenu. show and hide do nothing while it is null.
     */
    private FloatView.Builder menu;
    /**
     * Time in milliseconds of the last icon tap that was accepted. Starting at 0 lets the first
     * tap through.
     */
    private long lastClickTime = 0;

    private FloatingMenuManager(Activity activity) {
        initMenu(activity);
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each building a manager.
     */
    public static FloatingMenuManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (FloatingMenuManager.class) {
                if (instance == null) {
                    instance = new FloatingMenuManager(activity);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化悬浮按钮
     */
    public void initMenu(final Activity activity) {
        // Repeated initMenu calls keep the existing builder and ignore the new activity.
        if (menu == null) {
            menu = new FloatView.Builder()
                    .setActivity(activity)
                    .setIcon(BitmapFactory.decodeResource(activity.getResources(), ResourceUtil.getMipmapId(activity, "hnyy_float_icon")))
                    .setMenuBackground(activity.getResources().getDrawable(ResourceUtil.getDrawableId(activity, "hnyy_game_float_menu_bg")))
                    .setPosition(0)
                    .setOnIconClickListener(new FloatView.OnIconClickListener() {
                        @Override
                        public void onClick() {
                            // Drops taps less than two seconds apart. Example: a tap accepted at
                            // 1000 ms sets lastClickTime; a tap at 2500 gives 1500 < 2000 and is
                            // ignored; a tap at 3100 gives 2100 and opens the dialog.
                            if (System.currentTimeMillis() - lastClickTime < 2000) {
                                return;
                            }
                            lastClickTime = System.currentTimeMillis();
                            // Uses the activity captured when the menu was built, not the activity
                            // of the latest getInstance call.
                            Dialog dialog = new UserCenterDialog(activity,
                                    ResourceUtil.getStyleId(activity, "hnyy_half_black_dialog"), SdkLoginInfo.getInstance().user_center);
                            dialog.show();

                        }
                    });
        }

    }

    /**
     * 销毁悬浮按钮
     */
    public void destroy() {
        // Clearing the static instance is what lets the next getInstance construct a fresh manager
        // and menu.
        FloatView.release();
        instance = null;
    }


    /**
     * 显示悬浮按钮
     */
    public void show() {
        if (menu != null) {
            menu.show();
        }
    }

    /**
     * 隐藏悬浮按钮
     */
    public void hide() {
        if (menu != null) {
            menu.hide();
        }
    }
}
