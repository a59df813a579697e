// Stand-in for the maker's support library (cn.evmevex.support), which cannot be had:
// only the members the SDK calls.
package cn.evmevex.support;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not resize the content when the soft keyboard shows
 * (Android issue 5497). This listens to layout changes of the content view's child and sets its
 * height to the visible part of the window.
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        if (childOfContent == null) {
            return;
        }
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeightNow;
            ViewGroup.LayoutParams lp = childOfContent.getLayoutParams();
            if (keyboardHeight > fullHeight / 4) {
                // keyboard visible
                lp.height = usableHeightNow;
            } else {
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
