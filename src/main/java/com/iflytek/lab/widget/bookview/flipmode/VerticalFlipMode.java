/*
 * Page-flip mode reporting a vertical direction, the scroll flip type and a flip duration of 1000.
 * It implements IPageFlipMode directly rather than through a horizontal base class, so it must
 * accept the paint, theme and size callbacks itself, and it ignores them. Touch events are
 * ignored, a release yields no ScrollerInfo, computeScroller answers false and draw paints
 * nothing. supportScroller, in contrast, answers true.
 */
package com.iflytek.lab.widget.bookview.flipmode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.iflytek.lab.widget.MyScroller;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.IBookViewTheme;
import com.iflytek.lab.widget.bookview.IPageFlipMode;
import com.iflytek.lab.widget.bookview.ScrollerInfo;

public class VerticalFlipMode implements IPageFlipMode {

    @Override
    public void setPaint(Paint paint) {

    }

    @Override
    public void setBookViewTheme(IBookViewTheme bookViewTheme) {

    }

    @Override
    public void onSizeChanged(int screenWidth, int screenHeight, int bookWidth, int bookHeight) {

    }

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
        return true;
    }

    @Override
    public boolean computeScroller(MyScroller mMyScroller) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, Bitmap currentBitmap, Bitmap bitmap, int scrollFirstDirection, int curDirection) {
    }

    @Override
    public int getFlipDirectionMode() {
        // DIRECT_MODE_V resolves through IPageFlipMode, the only supertype here, since nothing
        // else supplies it by import.
        return DIRECT_MODE_V;
    }

    @Override
    public int getFlipModeType() {
        return BookView.FLIP_MODE_SCROLL;
    }

    @Override
    public int getFlipDuration() {
        return 1000;
    }
}
