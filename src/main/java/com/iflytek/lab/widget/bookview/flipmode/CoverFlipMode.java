/*
 * Cover-style horizontal flip, where the moving page slides over the stationary one and casts a
 * shadow from its trailing edge. downEvent records the anchor x, move and up events update the
 * finger x and keep it on the side set by the first drag direction, up also returns the scroller
 * run that finishes the flip, and computeScroller feeds the scroller position back into the finger
 * x. draw renders both pages purely from the finger x and the anchor, so downEvent must come
 * before the other calls for a gesture.
 */
package com.iflytek.lab.widget.bookview.flipmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

import com.iflytek.lab.R;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MotionUtils;
import com.iflytek.lab.widget.MyScroller;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.ScrollerInfo;

public class CoverFlipMode extends BaseHFlipMode {
    //    1   左
//    2   右
    private int curDirection = 0;
    /**
     * Direction of the gesture's first movement, stored on up so computeScroller can choose its
     * clamp.
     */
    private int firstDirection = 0;
    private int fingerX;
    /**
     * Touch-down x; the next-direction drawing offsets the current page by fingerX - downX.
     */
    private int downX;
    private Drawable mSlideBackShadowDrawable;
    private int width;
    private Path path;
    private Rect dstRect = new Rect();


    public CoverFlipMode(int width, int height, Context ctx) {
        this.width = width;
        mSlideBackShadowDrawable = ctx.getApplicationContext().getResources().getDrawable(R.drawable.shadow_fold_right);
        path = new Path();
    }


    // cover flip mode type
    @Override
    public int getFlipModeType() {
        return BookView.FLIP_MODE_COVER;
    }


    /**
     * Keeps the finger on the side of the anchor implied by the first drag direction: a gesture
     * that began toward prev cannot go left of downX, and one that began toward next cannot go
     * right of it.
     */
    private void correctFingX(int scrollFirstDirection) {
        if (scrollFirstDirection == BookView.MOVE_DIRECT_PREV && fingerX < downX) {
            Log.d("fgtian-v", "correctFingX: 1");
            fingerX = downX;
        }
        if (scrollFirstDirection == BookView.MOVE_DIRECT_NEXT && fingerX > downX) {
            Log.d("fgtian-v", "correctFingX: 2");
            fingerX = downX;
        }

    }

    @Override
    public void downEvent(MotionEvent downEvent) {
        fingerX = MotionUtils.getX(downEvent);
        downX = fingerX;
    }


    @Override
    public void moveEvent(MotionEvent moveEvent, int scrollFirstDirection, int curDirection) {
        fingerX = MotionUtils.getX(moveEvent);
        correctFingX(scrollFirstDirection);
    }

    @Override
    public ScrollerInfo upEventAndCalcScroller(MotionEvent upEvent,
                                               int scrollFirstDirection,
                                               int curDirection) {
        fingerX = MotionUtils.getX(upEvent);
        correctFingX(scrollFirstDirection);
        // Both directions are kept for computeScroller, which runs after this call.
        this.curDirection = curDirection;
        this.firstDirection = scrollFirstDirection;
        if (curDirection == BookView.MOVE_DIRECT_PREV) {
            int startX = MotionUtils.getX(upEvent);
            int dx = width - fingerX;
            return new ScrollerInfo(startX, 0, dx, 0);
        } else if (curDirection == BookView.MOVE_DIRECT_NEXT) {
            // Example: width 1080, downX 900, fingerX 600, shadow 40 gives dx -800, ending at
            // -200, where the page edge width - (downX - fingerX) is -20, half the shadow width
            // off screen.
            int dx = -(fingerX - downX + width + theme.getCoverShadowWidth() / 2);
            if (scrollFirstDirection == BookView.MOVE_DIRECT_PREV) {
                // The prev layout puts the edge at fingerX, so this ends at minus half the shadow
                // width in that layout too.
                dx = -fingerX - theme.getCoverShadowWidth() / 2;
            }
            Logging.d("fgtian-v", "dx: " + dx + ", width: " + width);
            return new ScrollerInfo(fingerX, 0, dx, 0);
        } else {
            return ScrollerInfo.ZERO;
        }
    }

    @Override
    public boolean supportScroller() {
        return true;
    }

    @Override
    public boolean computeScroller(MyScroller scroller) {
        // The scroller position replaces the finger x, so the next draw shows the animated edge.
        fingerX = scroller.getCurrX();
        if (curDirection == BookView.MOVE_DIRECT_PREV) {
            if (firstDirection == BookView.MOVE_DIRECT_PREV) {
                // Returns true only after clamping an overshoot: a prev flip stops with the
                // incoming page at the right edge, and a next drag pulled back stops at downX,
                // where the current page is back in place.
                if (fingerX > width) {
                    fingerX = width;
                    return true;
                }
            } else {
                if (fingerX > downX) {
                    fingerX = downX;
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void draw(Canvas canvas,
                     Bitmap currentBitmap,
                     Bitmap anotherBitmap,
                     int scrollFirstDirection,
                     int curDirection) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        Logging.d("fgtian", "renderer: canvas.height = " + canvasHeight);
        Rect rect = new Rect(0, 0, canvasWidth, canvasHeight);

        // Prev: the incoming page slides in from the left with its right edge at fingerX, over the
        // current page.
        if (scrollFirstDirection == BookView.MOVE_DIRECT_PREV) {
            canvas.drawBitmap(currentBitmap, null, rect, null);
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(fingerX, 0);
            path.lineTo(fingerX, canvasHeight);
            path.lineTo(0, canvasHeight);
            path.close();
            canvas.save();
            canvas.clipPath(path);
            dstRect.set(fingerX - canvasWidth, 0, fingerX, canvasHeight);
            canvas.drawBitmap(anotherBitmap, null, dstRect, null);
            canvas.restore();
            int l = fingerX;
            int t = 0;
            int r = l + theme.getCoverShadowWidth();
            int b = canvasHeight;
            mSlideBackShadowDrawable.setBounds(l, t, r, b);
            mSlideBackShadowDrawable.draw(canvas);
        } else if (scrollFirstDirection == BookView.MOVE_DIRECT_NEXT) {
            // Next: the current page slides left by downX - fingerX over the following page; with
            // width 1080, downX 900 and fingerX 600 its right edge is at 780.
            canvas.drawBitmap(anotherBitmap, null, rect, null);
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(canvasWidth - (downX - fingerX), 0);
            path.lineTo(canvasWidth - (downX - fingerX), canvasHeight);
            path.lineTo(0, canvasHeight);
            path.close();
            canvas.save();
            canvas.clipPath(path);
            dstRect.set(fingerX - downX, 0, fingerX - downX + canvasWidth, canvasHeight);
            canvas.drawBitmap(currentBitmap, null, dstRect, null);
            canvas.restore();
            int l = canvasWidth - (downX - fingerX);
            int t = 0;
            int r = l + theme.getCoverShadowWidth();
            int b = canvasHeight;
            mSlideBackShadowDrawable.setBounds(l, t, r, b);
            mSlideBackShadowDrawable.draw(canvas);
        } else {
            canvas.drawBitmap(currentBitmap, null, rect, null);
        }

    }


    @Override
    public int getFlipDuration() {
        // Overrides the base default of 1000.
        return 800;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the scroller targets computed on up in line with the new view width.
        width = w;
    }

}
