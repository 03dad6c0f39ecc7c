/*
 * Page-flip mode for the book view that reports the slide flip type and a flip duration of 700.
 * Its touch handlers ignore their events and its draw method paints nothing. Releasing a touch
 * yields no ScrollerInfo, and both supportScroller and computeScroller answer false. Only the type
 * and the duration carry values for callers.
 */
package com.iflytek.lab.widget.bookview.flipmode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.iflytek.lab.widget.MyScroller;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.ScrollerInfo;

public class SlideFlipMode extends BaseHFlipMode {
    @Override
    public void downEvent(MotionEvent event) {
    }

    @Override
    public void moveEvent(MotionEvent event, int scrollFirstDirection, int curDirection) {

    }

    @Override
    public ScrollerInfo upEventAndCalcScroller(MotionEvent event, int scrollFirstDirection, int curDirection) {

        return null;
    }

    @Override
    public boolean supportScroller() {
        return false;
    }

    @Override
    public boolean computeScroller(MyScroller mMyScroller) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, Bitmap currentBitmap, Bitmap bitmap, int scrollFirstDirection, int curDirection) {

    }

    @Override
    public int getFlipModeType() {
        return BookView.FLIP_MODE_SLIDE;
    }

    @Override
    public int getFlipDuration() {
        return 700;
    }
}
