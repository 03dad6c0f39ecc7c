package com.iflytek.codec;

/**
 * Stream parameters that the AAC decoder fills in.
 */
public class AACAudioParam {
    /**
     * Plain fields with no checks. Each stays 0 until the decoder sets it.
     */
    public int mBitrate;
    public int mBitsPerSample;
    public int mChannelCount;
    public int mSampleRate;
}
