/*
 * Pairs a required TTS voice with an optional voice-conversion voice, and judges training success
 * from both of their train results.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

import com.iflytek.voiceplatform.entities.UserVoice;

@Keep
public class UserVoicePair {

    /**
     * These use the same numbers as HMUserVoice status codes: 0 failed, 1 success, -1 queued, 2
     * training.
     */
    public static final int STATE_FAILED = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_QUEUE = -1;
    public static final int STATE_TRAINING = 2;

    public UserVoice mTTSVoice;
    public UserVoice mXVCVoice;

    public UserVoicePair(UserVoice ttsVoice, UserVoice xvcVoice) {
        // A null ttsVoice is rejected at once with IllegalStateException, while a null xvcVoice is
        // accepted.
        if (ttsVoice == null) {
            throw new IllegalStateException("ttsVoice can not be null");
        }
        mTTSVoice = ttsVoice;
        mXVCVoice = xvcVoice;
    }

    public boolean isSuccess() {
        // A missing xvc voice counts as success. Example: tts 1 with xvc null gives true, and tts
        // 1 with xvc 2 (training) gives false.
        boolean tts = mTTSVoice.getTrainRet() == STATE_SUCCESS;
        boolean xvc = mXVCVoice == null ?
                true : mXVCVoice.getTrainRet() == STATE_SUCCESS;
        return tts && xvc;
    }

    public boolean isXvcSuccess() {
        // Requires mXVCVoice to be non-null, because unlike isSuccess there is no null check here.
        return mXVCVoice.getTrainRet() == STATE_SUCCESS;
    }

    @Override
    public String toString() {
        return "UserVoicePair{" +
                "mTTSVoice=" + mTTSVoice +
                ", mXVCVoice=" + mXVCVoice +
                '}';
    }
}
