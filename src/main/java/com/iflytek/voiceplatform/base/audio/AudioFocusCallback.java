/*
 * Declares two focus-change callbacks; the second takes an extra int argument alongside the change
 * type.
 */
package com.iflytek.voiceplatform.base.audio;

public interface AudioFocusCallback {

    void onFocusChanged(int changeType);

    void onFocusChangedWithArg(int changeType, int lastFocus);

}
