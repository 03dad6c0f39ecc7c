package com.iflytek.voiceplatform.base.audio2;

/**
 * The interface specifies a voice recorder.
 */
interface AudioRecorder {


    public static final int SAMPLE_RATE_16K = 16000;
    public static final int SAMPLE_RATE_8K = 8000;

    // Audio format related variables.
    public static final short CHANNEL_MONO = 1;
    public static final short BITS_PER_SAMPLE = 16; // of 16-bit audio format.

    /**
     * Number of read frames PcmRecorder batches before one onAudioData call; values of 1 or less
     * deliver each frame directly.
     */
    public static final int BUFFER_COUNT = 5;//播放录音时缓冲区的个数
    /**
     * 设置录音回调。
     *
     * @param callback
     */
    public void setCallback(RecordCallback callback);

    /**
     * 获取录音数据
     *
     * @return byte[]
     */
    public byte[] readData();

    /**
     * 开始录音。
     */
    public boolean startRecording();

    /**
     * 释放录音资源。
     */
    public void release();

    /**
     * 判断是否正在进行录音
     */
    public boolean isRecording();

}
