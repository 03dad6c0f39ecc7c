package com.iflytek.lab.simple;

import android.view.animation.Animation;

/**
 * An animation listener for callers that only need the end.
 */
public abstract class SimpleOnAnimationEndListener implements Animation.AnimationListener {

    /**
     * Left empty on purpose; subclasses implement only onAnimationEnd.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
