package com.iflytek.lab.widget.photoview;

import android.widget.ImageView;

/**
 * A tap on the photo, at x and y as fractions (0 to 1) of its width and height.
 */
public interface OnPhotoTapListener {
    /**
     * x and y are measured from the left and top edges of the image as drawn.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
