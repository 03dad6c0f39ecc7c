package com.iflytek.voiceplatform.base.audio2;

/**
 * The interface specifies callback methods related to PCM audio data.
 */
public interface RecordCallback {

    /**
     * 开始录音回调。
     */
    public void onStart();

    /**
     * 读得录音数据后回调。
     */
    public void onAudioData(byte[] data, int length);

    /**
     * 录音结束时回调。
     */
    public void onEnd();
}
