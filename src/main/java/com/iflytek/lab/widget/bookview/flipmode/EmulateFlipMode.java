package com.iflytek.lab.widget.bookview.flipmode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.lab.util.MotionUtils;
import com.iflytek.lab.widget.MyScroller;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.ScrollerInfo;

/**
 * Emulated page turn: the turning page folds over along a vertical line, showing its back (the
 * theme's page back colour) between the fold and its lifted edge, with a shadow at the fold.
 * The lifted width t grows as the finger moves; the fold sits at width - t / 2. Direction values
 * are 1 for left (next page) and 2 for right (previous page), as in the other modes.
 */
public class EmulateFlipMode extends BaseHFlipMode {
    private int width;
    private int downX;
    private int fingerX;
    private int curDirection;
    private int firstDirection;
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final Paint backPaint = new Paint();
    private final Paint shadowPaint = new Paint();

    public EmulateFlipMode(View view, int width, int height) {
        this.width = width;
    }

    @Override
    public int getFlipModeType() {
        return BookView.FLIP_MODE_EMULATE;
    }

    @Override
    public boolean supportScroller() {
        return true;
    }

    private void correctFingX(int scrollFirstDirection) {
        // The finger is kept from passing the down point against the first direction. This limits
        // a backward turn to at most a full page lifted, and keeps a forward turn from going below
        // 0.
        if (scrollFirstDirection == BookView.MOVE_DIRECT_PREV && fingerX < downX) {
            fingerX = downX;
        }
        if (scrollFirstDirection == BookView.MOVE_DIRECT_NEXT && fingerX > downX) {
            fingerX = downX;
        }
    }

    @Override
    public void downEvent(MotionEvent event) {
        fingerX = MotionUtils.getX(event);
        downX = fingerX;
    }

    @Override
    public void moveEvent(MotionEvent event, int scrollFirstDirection, int curDirection) {
        fingerX = MotionUtils.getX(event);
        correctFingX(scrollFirstDirection);
    }

    @Override
    public ScrollerInfo upEventAndCalcScroller(MotionEvent event, int scrollFirstDirection, int curDirection) {
        fingerX = MotionUtils.getX(event);
        correctFingX(scrollFirstDirection);
        this.curDirection = curDirection;
        this.firstDirection = scrollFirstDirection;
        int shadow = theme == null ? 0 : theme.getPageShadowWidth();
        if (curDirection == BookView.MOVE_DIRECT_NEXT) {
            // lift the page fully: t reaches the width, plus the shadow
            int target = downX - width - shadow;
            // Example: downX 900, width 1080 and shadow 20 end the scroll at x -200, where t is
            // 1100, so the shadow leaves the screen too.
            return new ScrollerInfo(fingerX, 0, target - fingerX, 0);
        } else if (curDirection == BookView.MOVE_DIRECT_PREV) {
            // lay the previous page down fully: t reaches 0
            int target = scrollFirstDirection == BookView.MOVE_DIRECT_PREV ? downX + width : downX;
            // After a backward start, t = width - (x - downX) is 0 at downX + width. After a
            // forward start that was reversed, t = downX - x is 0 at downX.
            return new ScrollerInfo(fingerX, 0, target - fingerX, 0);
        }
        // Without a direction there is no scroll.
        return ScrollerInfo.ZERO;
    }

    @Override
    public boolean computeScroller(MyScroller scroller) {
        fingerX = scroller.getCurrX();
        if (curDirection == BookView.MOVE_DIRECT_PREV) {
            // The scroll stops as soon as the page lies flat; true reports that this limit was
            // reached.
            int limit = firstDirection == BookView.MOVE_DIRECT_PREV ? downX + width : downX;
            if (fingerX > limit) {
                fingerX = limit;
                return true;
            }
        }
        return false;
    }

    /** The lifted width of the turning page. */
    private int liftedWidth(int direction) {
        // Forward, t is the distance dragged left. Backward, the previous page starts fully lifted
        // and is lowered as the finger moves right. t is clamped to 0..width.
        int t = direction == BookView.MOVE_DIRECT_NEXT ? downX - fingerX : width - (fingerX - downX);
        return Math.max(0, Math.min(width, t));
    }

    @Override
    public void draw(Canvas canvas, Bitmap curBitmap, Bitmap nextBitmap, int scrollFirstDirection, int curDirection) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        Rect full = new Rect(0, 0, w, h);
        // Without a started direction, only the current page is drawn.
        if (scrollFirstDirection != BookView.MOVE_DIRECT_NEXT && scrollFirstDirection != BookView.MOVE_DIRECT_PREV) {
            canvas.drawBitmap(curBitmap, null, full, null);
            return;
        }
        // the turning page lies over the page below it
        Bitmap top = scrollFirstDirection == BookView.MOVE_DIRECT_NEXT ? curBitmap : nextBitmap;
        Bitmap below = scrollFirstDirection == BookView.MOVE_DIRECT_NEXT ? nextBitmap : curBitmap;
        int t = liftedWidth(scrollFirstDirection);
        // The fold is halfway between the lifted edge and the right side: width 1080 and t 400
        // give edge 680 and fold 880.
        int fold = w - t / 2;
        int edge = w - t;
        canvas.drawBitmap(below, null, full, null);
        // flat part of the turning page, left of the fold
        float scaleX = top.getWidth() / (float) w;
        // The source cut is scaled from canvas width to bitmap width, so a bitmap of another size
        // still lines up.
        srcRect.set(0, 0, (int) (fold * scaleX), top.getHeight());
        dstRect.set(0, 0, fold, h);
        canvas.drawBitmap(top, srcRect, dstRect, null);
        // When nothing is lifted, the flat page covers everything and no back or shadow is drawn.
        if (t <= 0) {
            return;
        }
        // back of the page between the lifted edge and the fold
        backPaint.setColor(theme == null ? Color.LTGRAY : theme.getPageBackColor());
        canvas.drawRect(Math.max(0, edge), 0, fold, h, backPaint);
        // shadow thrown on the page below, right of the fold
        int shadow = theme == null ? 0 : theme.getPageShadowWidth();
        if (shadow > 0) {
            // A new gradient is made on each draw because it starts at the fold.
            shadowPaint.setShader(new LinearGradient(fold, 0, fold + shadow, 0,
                    0x66000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(fold, 0, fold + shadow, h, shadowPaint);
        }
    }

    @Override
    public int getFlipDuration() {
        // Duration of the closing scroll, in milliseconds.
        return 800;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
    }
}
