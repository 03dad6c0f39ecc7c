/*
 * Turns fling gestures into wheel scrolling by passing the fling's vertical velocity to the
 * WheelView given at construction.
 */
package com.iflytek.lab.widget.wheel.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.iflytek.lab.widget.wheel.WheelView;

public class LoopViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    public WheelView loopView;

    public LoopViewGestureListener(WheelView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only vertical velocity is forwarded, and returning true marks the fling as consumed.
        loopView.scrollBy(velocityY);
        return true;
    }
}
