/*
 * Shows an image that zooms by pinch or double tap and animates between a caller-given rectangle
 * and the full view. Both gesture detectors change one scale factor, which is applied to the view
 * itself and clamped between 1 and MAX_SCALE. transformIn and transformOut animate the view's
 * scale and translation and report the mode to the TransformListener when they finish, or at once
 * when there is no size or origin to animate from. Single taps are split by whether they land
 * inside the drawable's displayed bounds.
 */
package com.iflytek.lab.widget.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that can be zoomed (pinch, double tap) and that grows out of the place it was shown
 * in (transformIn) and shrinks back into it (transformOut). Taps on the image and beside it go
 * to their listeners.
 */
public class PhotoView extends ImageView {
    public static final int MODE_IN = 1;
    public static final int MODE_OUT = 2;
    private static final float MAX_SCALE = 4f;
    private static final long TRANSFORM_DURATION = 300;

    public interface TransformListener {
        void onTransformComplete(int mode);
    }

    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaleGestures;
    private OnPhotoTapListener mPhotoTapListener;
    private OnOutsidePhotoTapListener mOutsideTapListener;
    private TransformListener mTransformListener;
    private int mOriginWidth;
    private int mOriginHeight;
    private int mOriginX;
    private int mOriginY;
    private float mScale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = displayRect();
                // A null rectangle (no drawable) or a miss counts as a tap beside the photo.
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    if (mPhotoTapListener != null) {
                        // Coordinates are given as fractions of the shown image: in a rectangle
                        // spanning left 100 to right 500, a tap at x 300 gives 0.5.
                        mPhotoTapListener.onPhotoTap(PhotoView.this,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    }
                } else if (mOutsideTapListener != null) {
                    mOutsideTapListener.onOutsidePhotoTap(PhotoView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: any scale above 1 goes back to 1, and otherwise the image
                // zooms to 2.
                zoomTo(mScale > 1f ? 1f : 2f);
                return true;
            }
        });
        mScaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply per event: at 2, a factor of 1.1 gives 2.2, and zoomTo
                // clamps the result to the range 1 to 4.
                zoomTo(mScale * detector.getScaleFactor());
                return true;
            }
        });
    }

    /** Where the image was shown before: its size and its position on the screen. */
    public void setOriginalInfo(int width, int height, int x, int y) {
        mOriginWidth = width;
        mOriginHeight = height;
        mOriginX = x;
        mOriginY = y;
    }

    public void setOnTransformListener(TransformListener listener) {
        mTransformListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        mOutsideTapListener = listener;
    }

    /** Grows from the original place to the whole view, once the view has its size. */
    public void transformIn() {
        // Posted so it runs after layout, when getWidth and getHeight are known.
        post(new Runnable() {
            @Override
            public void run() {
                // Without a size or an origin there is nothing to animate from, so the listener
                // hears MODE_IN at once.
                if (getWidth() == 0 || mOriginWidth <= 0) {
                    notifyTransform(MODE_IN);
                    return;
                }
                // Snaps to the origin first, so the animation runs from there back to the identity
                // transform.
                toOrigin();
                animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0)
                        .setDuration(TRANSFORM_DURATION).setListener(endListener(MODE_IN)).start();
            }
        });
    }

    /** Shrinks back into the original place. */
    public void transformOut() {
        if (getWidth() == 0 || mOriginWidth <= 0) {
            notifyTransform(MODE_OUT);
            return;
        }
        // The per-axis scale maps the view onto the origin: 270 px wide inside a 1080 px view
        // gives 0.25.
        float sx = mOriginWidth / (float) getWidth();
        float sy = mOriginHeight / (float) getHeight();
        // Moves the view's centre onto the origin's centre, since scaling is about the default
        // centre pivot: origin x 100, width 270 and view width 1080 give 100 + 135 - 540 = -305.
        // The origin's x and y must be measured in the same frame as the view's own position.
        animate().scaleX(sx).scaleY(sy)
                .translationX(mOriginX + mOriginWidth / 2f - getWidth() / 2f)
                .translationY(mOriginY + mOriginHeight / 2f - getHeight() / 2f)
                .setDuration(TRANSFORM_DURATION).setListener(endListener(MODE_OUT)).start();
    }

    private void toOrigin() {
        setScaleX(mOriginWidth / (float) getWidth());
        setScaleY(mOriginHeight / (float) getHeight());
        setTranslationX(mOriginX + mOriginWidth / 2f - getWidth() / 2f);
        setTranslationY(mOriginY + mOriginHeight / 2f - getHeight() / 2f);
    }

    private Animator.AnimatorListener endListener(final int mode) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyTransform(mode);
            }
        };
    }

    private void notifyTransform(int mode) {
        if (mTransformListener != null) {
            mTransformListener.onTransformComplete(mode);
        }
    }

    private void zoomTo(float scale) {
        mScale = Math.max(1f, Math.min(scale, MAX_SCALE));
        setScaleX(mScale);
        setScaleY(mScale);
    }

    /** The drawable's bounds as shown in this view. */
    private RectF displayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        Matrix matrix = getImageMatrix();
        // Maps the intrinsic bounds through the image matrix, then shifts them by the padding,
        // because the matrix places the image inside the padding.
        matrix.mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps ACTION_DOWN so the rest of the
        // gesture arrives here.
        mScaleGestures.onTouchEvent(event);
        mGestures.onTouchEvent(event);
        return true;
    }
}
