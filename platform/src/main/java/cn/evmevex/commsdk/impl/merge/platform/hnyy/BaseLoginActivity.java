/*
 * A FragmentActivity base for login screens that swaps fragments inside one container by tag,
 * keeping a list of visited tags as its own back stack. Switching hides the current fragment and
 * shows an existing one or adds a new one. On each touch-down outside a focused EditText it hides
 * the soft keyboard. Every resume re-applies immersive full-screen flags. Subclasses must set
 * containerId before the first switch.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.LinkedList;

public class BaseLoginActivity extends FragmentActivity {

    /**
     * Tag of the fragment shown last; updated at the end of every switchFragment call and used
     * there to find the fragment to hide.
     */
    protected String currentFragmentTag = "";
    /**
     * Visited tags in order; a tag is appended only the first time it is switched to.
     */
    protected LinkedList<String> backStack = new LinkedList<String>();
    /**
     * View id the new fragments are added into; it stays 0 unless a subclass sets it.
     */
    protected int containerId = 0;

    public void switchFragment(String tag, Bundle bundle) {

    }

    public void switchFragment(Fragment fragment, String tag, Bundle bundle) {
        if (backStack == null) return;
        // Revisiting a known tag drops only the last entry. With [A,B], switching to A gives [A].
        // With [A,B,C], switching to A gives [A,B], because just C is removed.
        if (backStack.contains(tag)) {
            String toTag = backStack.getLast();
            if (backStack.size() > 1 && !toTag.equals(tag)) {
                backStack.removeLast();
            }
        } else {
            backStack.add(tag);
        }

        // The bundle lands only on the passed fragment; if one with this tag already exists, the
        // passed fragment and its arguments go unused.
        if (bundle != null) fragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment curFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (curFragment != null) {
            if (!tag.equals(currentFragmentTag)) {
                // hide() changes only visibility, so onPause here and onResume below are called by
                // hand to mirror the switch.
                curFragment.onPause();
                ft.hide(curFragment);
            }
        }

        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null) {
            ft.add(containerId, fragment, tag);
        } else {
            f.onResume();
            ft.show(f);
        }
        currentFragmentTag = tag;
        // Allows committing after the Activity state was saved without throwing, at the cost of
        // the change possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = this.getCurrentFocus();
            // A null focus view makes isTouchOutsideView return false, so getWindowToken is never
            // reached on null.
            if (isTouchOutsideView(view, event)) {
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other events go to the window first, then fall back to onTouchEvent
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Compares the touch point with the view's window-space bounds, edges excluded. For left 100
     * and width 200, x 150 is inside, while x 100 and x 300 count as outside. Any view that is not
     * an EditText reports false.
     */
    protected boolean isTouchOutsideView(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int[] viewLocation = {0, 0};
            view.getLocationInWindow(viewLocation);
            int left = viewLocation[0];
            int top = viewLocation[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();

            if (event.getX() > left && event.getX() < right &&
                event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    protected void applyImmersiveFlags() {
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        // The OR leaves the value unchanged only if the sticky flag is already set.
        boolean hasFlag = ((visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == visibility);

        // Add the hide/immersive flags on top of the current visibility unless sticky mode is already on
        if (!hasFlag) {
            // Each flag is added only on the API level that introduced it, so older devices get a
            // subset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flags are re-applied on every resume so the full-screen state is restored after
        // returning to the Activity.
        applyImmersiveFlags();
    }
}
