package com.iflytek.lab.widget.photoview;

import android.widget.ImageView;

/**
 * A tap beside the photo.
 */
public interface OnOutsidePhotoTapListener {
    /**
     * Called on a confirmed single tap outside the drawn image, or on any tap when there is no
     * drawable.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
