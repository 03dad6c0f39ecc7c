package com.iflytek.ys.common.speech.synthesize.msc.engine;

/**
 * This interface to be shown to the outside worlds.
 *
 */
public interface MscAudioCallback {
    /**
     * Callback when there's new audio data
     * @param audioData The new audio data, might be changed after the invoking
     * @param isFirstAudio Indicating if this is the first audio chunk for the current request
     */
    boolean onAudio(byte[] audioData, boolean isFirstAudio);

    /**
     * Events in MSC SDK.
     *
     * @param what Event id
     * @param arg1 A int argument
     */
    void onEvent(int what, int arg1);
}
