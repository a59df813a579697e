/*
 * Runs login screens that swap pages inside one container by hiding and showing fragments instead
 * of replacing them. A subclass sets containerId and maps each page tag to a fragment, then calls
 * the three-argument switchFragment. That method updates fragmentStack, hides the page named by
 * currentFragmentTag, then adds or shows the target and records it as current. A touch-down
 * outside a focused EditText closes the soft keyboard, and every resume re-applies the full-screen
 * flags.
 */
package cn.evmevex.commsdk.merge.platform.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.LinkedList;

public class BaseLoginActivity extends FragmentActivity {
    /**
     * 动态加载的Fragment的容器
     */
    protected int containerId;

    /**
     * 顺序堆栈
     */
    protected LinkedList<String> fragmentStack = new LinkedList<>();
    /**
     * 当前显示的活动界面的标识
     */
    protected String currentFragmentTag = "";


    public BaseLoginActivity() {
        // Stays zero until a subclass assigns the container view id, which must happen before the
        // first switch because new fragments are added to this id.
        containerId = 0;
    }

    /**
     * 依据页面的Tag打开新的页面
     *
     * @param tag    页面的标识
     * @param bundle 携带的参数，如果该页面不需要传递参数则将bundle这个参数设置为null
     */
    public void switchFragment(String tag, Bundle bundle) {
    }

    /**
     * 将需要打开的视图隐藏或者显示
     *
     * @param fragment    打开新的页面，如果在堆栈中找到了当前fragment的Tag,那么当前的Tag就不在此处添加了。
     * @param fragmentTag 页面tag
     * @param bundle      页面参数。
     */
    public void switchFragment(Fragment fragment, String fragmentTag, Bundle bundle) {
        if (fragmentStack == null) {
            return;
        }
        // A known tag never grows the stack; at most the single last entry is dropped when it
        // differs from the tag. For example [A, B, C] switched to A becomes [A, B], and [A]
        // switched to A stays [A].
        if (fragmentStack.contains(fragmentTag)) {
            if (fragmentStack.size() > 1 && !fragmentStack.getLast().equals(fragmentTag)) {
                fragmentStack.removeLast();
            }
        } else {
            fragmentStack.add(fragmentTag);
        }
        if (null != bundle) {
            fragment.setArguments(bundle);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 处理当前正在显示的Fragment
        Fragment previous = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        // If currentFragmentTag is empty or names no added fragment, nothing is hidden. onPause is
        // called by hand because hide alone does not pause the fragment.
        if (previous != null) {
            if (!fragmentTag.equals(currentFragmentTag)) {
                previous.onPause();
                transaction.hide(previous);
            }
        }

        // 处理签入页面
        Fragment finded = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // Lookup is by tag, so a cached instance passed again is not added a second time; the
        // existing fragment is shown and resumed by hand instead.
        if (finded == null) {
            transaction.add(containerId, fragment, fragmentTag);
        } else {
            finded.onResume();
            transaction.show(finded);
        }

        currentFragmentTag = fragmentTag;

        // Commits even after the state has been saved, so a late switch does not throw, but that
        // change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();

    }

    /**
     * 隐藏软件输入键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The focused view is read before this press reaches any child, so it is the field that
        // held focus before the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判定用户是否是要点击软件输入键盘输入内容
     */
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // instanceof is false for null, so having no focus, or focus on something other than a
        // text field, never hides the keyboard; this also keeps v non-null in the caller.
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are exclusive. A field at (100, 200) sized 300x50 keeps the keyboard for a
            // touch at (150, 220) but hides it for (50, 220) or for exactly (100, 220).
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏掉系统上面的状态栏和导航栏，实现全屏的效果
     */
    protected void hideBar() {
        View decorView = getWindow().getDecorView();
        int curUi = decorView.getSystemUiVisibility();
        // The sticky bit is the marker that the flags are already applied. Any bits already
        // present in curUi are kept, and the new ones are ORed in.
        boolean hided = (curUi | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == curUi;
        if (!hided) {
            int uiOption = curUi;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            // Below this level the marker bit is never set, so every call applies the flags again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOption);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBar();
    }


}
