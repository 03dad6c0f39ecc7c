/*
 * Resizes an activity's content view to the visible window area so the soft keyboard does not
 * cover it. The instance attaches a global-layout listener to the first child of
 * android.R.id.content. On each layout where the visible height has changed, it sets that child's
 * height and requests a new layout.
 */
package com.iflytek.lab.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android 的软键盘bug处理工具类<br/>
 * Workaround for bug 5497 on Android <br/>
 */
public class AndroidBug5497Workaround {

    /**
     * Call after setContentView, because the constructor needs a child inside the content frame;
     * the listener keeps the instance alive.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();

        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int usableHeightSansKeyboard = rootViewHeight;
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // A gap larger than a quarter of the root height is taken as a keyboard. Example: root
            // 1920 and visible 1100 give a gap of 820, which is over 480, so the child gets 1100;
            // visible 1800 gives a gap of 120 and the full 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // getWindowVisibleDisplayFrame : Return the part of the top-level window that is currently visible.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
