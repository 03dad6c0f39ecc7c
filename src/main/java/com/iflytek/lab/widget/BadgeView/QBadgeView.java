/*
 * Draws itself in the overlay of a target ViewGroup rather than as one of its children. place()
 * lays it out as a 16 dp square at a corner chosen from the gravity and offsets, and hides it
 * unless the number is positive. Each setter stores its value and calls place() again, and a
 * layout listener on the target repeats the placement.
 */
package com.iflytek.lab.widget.BadgeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A red round badge with a number, drawn over the view it is bound to (in that view's overlay),
 * at the badge gravity and offsets.
 */
public class QBadgeView extends View implements Badge {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, read once and used for the size, the text size and dp offsets.
     */
    private final float mDensity;
    private ViewGroup mTarget;
    private int mNumber;
    private int mGravity = Gravity.TOP | Gravity.END;
    private float mOffsetX;
    private float mOffsetY;
    private boolean mShowShadow = true;

    public QBadgeView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(10 * mDensity);
    }

    /** Shows the badge over the target, which must be a ViewGroup. */
    public Badge bindTarget(View target) {
        mTarget = (ViewGroup) target;
        mTarget.getOverlay().add(this);
        // Overlay views are not laid out by the parent, so the badge positions itself again
        // whenever the target lays out.
        mTarget.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        });
        place();
        return this;
    }

    private void place() {
        if (mTarget == null) {
            return;
        }
        int size = (int) (16 * mDensity);
        int w = mTarget.getWidth();
        int h = mTarget.getHeight();
        // A gravity whose masked horizontal bits equal LEFT puts the badge mOffsetX from the left
        // edge. Any other, centre or none included, puts it that far in from the right edge.
        int left = (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.START
                || (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                ? (int) mOffsetX : w - size - (int) mOffsetX;
        // Only BOTTOM uses the bottom edge. Top, centre and no vertical gravity all use the top
        // edge.
        int top = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                ? h - size - (int) mOffsetY : (int) mOffsetY;
        layout(left, top, left + size, top + size);
        setVisibility(mNumber > 0 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    public Badge setBadgeNumber(int number) {
        mNumber = number;
        place();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mGravity = gravity;
        place();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = isDpValue ? offsetX * mDensity : offsetX;
        mOffsetY = isDpValue ? offsetY * mDensity : offsetY;
        place();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        mShowShadow = showShadow;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mNumber <= 0) {
            return;
        }
        float r = Math.min(getWidth(), getHeight()) / 2f;
        mPaint.setColor(0xFFF05A4A);
        if (mShowShadow) {
            // At radius 16 px the shadow blurs 4 px and drops 2 px.
            mPaint.setShadowLayer(r / 4, 0, r / 8, 0x55000000);
        } else {
            mPaint.clearShadowLayer();
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
        // Cleared so that the white text is drawn without a shadow.
        mPaint.clearShadowLayer();
        mPaint.setColor(Color.WHITE);
        String text = mNumber > 99 ? "99+" : String.valueOf(mNumber);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative. With ascent -10 and descent 3, the baseline sits 3.5 px below the
        // centre, which centres the glyphs.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
