package com.iflytek.lab.skin.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image darkened by a shadow colour in the night skin (colour 0: no shadow).
 */
public class ShadowImageView extends ImageView {

    public ShadowImageView(Context context) {
        super(context);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowColor(int color) {
        if (color == 0) {
            clearColorFilter();
        } else {
            // MULTIPLY darkens each pixel by the colour, and a white colour leaves the image
            // unchanged.
            setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }
}
