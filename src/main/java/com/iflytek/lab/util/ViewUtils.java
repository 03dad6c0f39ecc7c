/*
 * Wrappers for a view's alpha, visibility and background, and for starting and stopping a frame
 * animation in an ImageView. Each call does nothing on a null view, and isVisible gives false for
 * one.
 */
package com.iflytek.lab.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Small view helpers.
 */
public class ViewUtils {

    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /** Shows the frame animation on the image and starts it. */
    public static void startLoadingPlay(ImageView imageView, int animationResId) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(animationResId);
        // The drawable is read back from the view because that instance is the one drawn. A
        // resource that is not an AnimationDrawable is shown still and nothing is started.
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    public static void stopLoadingPlay(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) imageView.getDrawable()).stop();
        }
    }
}
