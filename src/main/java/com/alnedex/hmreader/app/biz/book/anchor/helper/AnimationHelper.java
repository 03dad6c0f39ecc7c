/*
 * Loads the image animation resource and forces an 800 ms linear timing on it, overriding the
 * duration and interpolator the resource sets; each call returns a freshly loaded Animation.
 */
package com.alnedex.hmreader.app.biz.book.anchor.helper;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.alnedex.hmreader.R;

public class AnimationHelper {
    public static final Animation loadImageAnimation(Context context) {
        Animation imageAnimation = AnimationUtils.loadAnimation(context, R.anim.img_animation);
        imageAnimation.setDuration(800);
        imageAnimation.setInterpolator(new LinearInterpolator());
        return imageAnimation;
    }
}
