/*
 * Flip mode with no animation: it ignores down and move events, asks for no scroll on release, and
 * draws only the current page bitmap stretched over the whole canvas.
 */
package com.iflytek.lab.widget.bookview.flipmode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.iflytek.lab.widget.MyScroller;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.ScrollerInfo;

/**
 * No animation: the page changes at once when the touch ends.
 */
public class NoneFlipMode extends BaseHFlipMode {

    @Override
    public int getFlipModeType() {
        return BookView.FLIP_MODE_NONE;
    }

    @Override
    public boolean supportScroller() {
        return false;
    }

    @Override
    public void downEvent(MotionEvent event) {
    }

    @Override
    public void moveEvent(MotionEvent event, int scrollFirstDirection, int curDirection) {
    }

    @Override
    public ScrollerInfo upEventAndCalcScroller(MotionEvent event, int scrollFirstDirection, int curDirection) {
        // ZERO means there is no scroll to run after the touch ends.
        return ScrollerInfo.ZERO;
    }

    @Override
    public boolean computeScroller(MyScroller scroller) {
        // Answers true on every call and leaves the scroller's position unused.
        return true;
    }

    @Override
    public void draw(Canvas canvas, Bitmap curBitmap, Bitmap nextBitmap, int scrollFirstDirection, int curDirection) {
        // A null source rectangle draws the whole bitmap, scaled to the canvas size.
        canvas.drawBitmap(curBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
    }
}
