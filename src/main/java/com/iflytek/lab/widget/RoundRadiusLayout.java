/*
 * Clips a FrameLayout and everything it draws to a rounded rectangle whose four corner radii come
 * from XML attributes or from setters. The setters only store non-negative values. onLayout turns
 * them into a Path sized to the view, and draw clips the canvas to that path before drawing the
 * background and children. A radius change shows only after the next layout pass rebuilds the
 * path.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.iflytek.lab.R;
import com.iflytek.lab.util.Logging;

public class RoundRadiusLayout extends FrameLayout {

  private int mTopLeftRadius;
  private int mTopRightRadius;

  private int mBottomLeftRadius;
  private int mBottomRightRadius;

  /**
   * Common radius, used for every corner whose own radius is zero.
   */
  private int mRadius;

  /**
   * Holds an x/y pair for each corner in the order top-left, top-right, bottom-right, bottom-left,
   * as Path.addRoundRect expects; it is reused on every layout.
   */
  private float[] mRadiusArray = new float[8];
  private RectF mRectF = new RectF();

  private Path mPath;

  private static final String TAG = "RoundRadiusLayout";

  public RoundRadiusLayout(@NonNull Context context) {
    this(context, null);
  }

  public RoundRadiusLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // A ViewGroup skips its own draw by default, so without this the overridden draw, and with it
    // the clip, would not run.
    setWillNotDraw(false);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRadiusLayout);

    setTopLeftRadius(typedArray.getDimensionPixelSize(R.styleable.RoundRadiusLayout_topLeftRadius,
        0));
    setTopRightRadius(typedArray.getDimensionPixelSize(
        R.styleable.RoundRadiusLayout_topRightRadius, 0));

    setBottomLeftRadius(typedArray.getDimensionPixelSize(
        R.styleable.RoundRadiusLayout_bottomLeftRadius, 0));
    setBottomRightRadius(typedArray.getDimensionPixelSize(
        R.styleable.RoundRadiusLayout_bottomRightRadius, 0));

    setRadius(typedArray.getDimensionPixelSize(R.styleable.RoundRadiusLayout_radius, 0));

    typedArray.recycle();
  }

  public void setTopLeftRadius(int radius) {
    // A negative value becomes 0, which makes this corner use the common radius.
    this.mTopLeftRadius = radius < 0 ? 0 : radius;
  }

  public void setTopRightRadius(int radius) {
    this.mTopRightRadius = radius < 0 ? 0 : radius;
  }

  public void setBottomLeftRadius(int radius) {
    this.mBottomLeftRadius = radius < 0 ? 0 : radius;
  }

  public void setBottomRightRadius(int radius) {
    this.mBottomRightRadius = radius < 0 ? 0 : radius;
  }

  public void setRadius(int radius) {
    this.mRadius = radius < 0 ? 0 : radius;
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    if (mPath == null) {
      mPath = new Path();
    }
    // addRoundRect appends to the path, so the old shape is cleared first to keep a single
    // rectangle.
    mPath.reset();

    int width = getWidth();
    int height = getHeight();

    // radii may not exceed half of the shorter side
    int min = Math.min(width, height) / 2;

    // Each pass clamps the set radii for this size only, keeping the set values for later passes.
    // A 200x120 layout with radius 80 draws 60.
    int topLeftRadius = Math.min(mTopLeftRadius, min);
    int topRightRadius = Math.min(mTopRightRadius, min);
    int bottomLeftRadius = Math.min(mBottomLeftRadius, min);
    int bottomRightRadius = Math.min(mBottomRightRadius, min);

    // The common radius is clamped the same way, so a fallback corner also stays within half the
    // shorter side; with top-left 0 and radius 20, indices 0 and 1 get 20.
    int radius = Math.min(mRadius, min);

    // a corner without its own radius falls back to the common radius
    mRadiusArray[0] = topLeftRadius > 0 ? topLeftRadius : radius;
    mRadiusArray[1] = topLeftRadius > 0 ? topLeftRadius : radius;

    mRadiusArray[2] = topRightRadius > 0 ? topRightRadius : radius;
    mRadiusArray[3] = topRightRadius > 0 ? topRightRadius : radius;

    mRadiusArray[4] = bottomRightRadius > 0 ? bottomRightRadius : radius;
    mRadiusArray[5] = bottomRightRadius > 0 ? bottomRightRadius : radius;

    mRadiusArray[6] = bottomLeftRadius > 0 ? bottomLeftRadius : radius;
    mRadiusArray[7] = bottomLeftRadius > 0 ? bottomLeftRadius : radius;

    // The rectangle starts at 0, because the canvas passed to draw is already translated to the
    // view's origin.
    mRectF.left = 0;
    mRectF.top = 0;
    mRectF.right = width;
    mRectF.bottom = height;

    mPath.addRoundRect(mRectF, mRadiusArray, Path.Direction.CW);
  }

  @Override public void draw(Canvas canvas) {

    // Drawing happens only once onLayout has built the path.
    if (mPath != null) {
      canvas.save();
      try {
        // If clipping throws, the error is logged and the view draws unclipped.
        canvas.clipPath(mPath);
      } catch (Exception e) {
        Logging.d(TAG, "draw()| error happened", e);
      }
      super.draw(canvas);
      // This restore pairs with the save above and drops the clip, so views drawn afterwards are
      // not clipped.
      canvas.restore();
    }
  }
}
