/*
 * Gives every audio focus change an empty callback, so a subclass overrides only the changes it
 * reacts to and the others stay no-ops.
 */
package com.iflytek.voiceplatform.base.audio;

/**
 * 系统 audio focus 变化的回调，默认什么也不做，子类只重写需要的回调。
 */
public class AudioFocusHandler {

    public void onFocusGain() {
    }

    public void onFocusGainTransient() {
    }

    public void onFocusGainTransientMayDuck() {
    }

    public void onFocusLoss() {
    }

    public void onFocusLossTransient() {
    }

    public void onFocusLossTransientCanDuck() {
    }
}
