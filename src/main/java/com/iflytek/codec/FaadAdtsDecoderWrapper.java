/*
 * Wraps a native pull-mode decoder. Once startDecoderLoop is called, it reads from a registered
 * InputStream and writes to a registered OutputStream on its own, so the push-mode decode and
 * output size are stubs that return 0. Every call passes the handle opened in the constructor, and
 * release frees it and sets it to 0. Duration is left to a parser, while progress and stream
 * parameters are queried from the native side.
 */
package com.iflytek.codec;

import com.iflytek.streamplayer.player.streamplayer.AudioParam;

import java.io.InputStream;
import java.io.OutputStream;

public class FaadAdtsDecoderWrapper extends BaseAudioDecoder {

    private long mDecoderHandler = 0l;

    public FaadAdtsDecoderWrapper() {
        mDecoderHandler = FAADAdtsDecoder.initDecoder();
    }

    @Override
    public int getDecoderMode() {
        return DECODER_MODE_PULL;
    }

    @Override
    public void cancel() {
        FAADAdtsDecoder.stopDecode(mDecoderHandler);
    }

    @Override
    public int startDecoderLoop() {
        int ret = FAADAdtsDecoder.startDecode(mDecoderHandler);
        return ret;
    }

    @Override
    public int getRecommandedInputBufferSize() {
        return 0x1000;
    }

    @Override
    public int getRecommandedOutputBufferSize(int inputSize) {
        return 0;
    }

    @Override
    public void release() {
        // Freeing and clearing the handle happen under this object's lock, so another caller
        // synchronized on it never sees the two steps half done.
        synchronized (this) {
            FAADAdtsDecoder.unInitDecoder(mDecoderHandler);
            mDecoderHandler = 0l;
        }
    }

    @Override
    public int decode(byte[] srcBytes, int offset, byte[] destBytes, boolean isFlush) {
        return 0;
    }

    @Override
    public long getDuration() {
        return ERROR_CALC_DURATION_USE_PARSER;
    }

    @Override
    public long getDecoderProgress() {
        return FAADAdtsDecoder.getDecodeProgress(mDecoderHandler);
    }

    @Override
    public boolean registerDataSource(InputStream inputStream) {
        return FAADAdtsDecoder.registerInputStream(mDecoderHandler, inputStream);
    }

    @Override
    public boolean registerDataSkin(OutputStream outputStream) {
        return FAADAdtsDecoder.registerOutputStream(mDecoderHandler, outputStream);
    }

    @Override
    public AudioParam getAudioParamFromDecoder() {
        long sampleRate = FAADAdtsDecoder.getSampleRate(mDecoderHandler);
        AudioParam param = null;
        // Until the native side reports a positive sample rate, null is returned and no other
        // field is read.
        if (sampleRate > 0) {
            param = new AudioParam();
            param.setSampleRate((int) sampleRate);
            param.setChannel(FAADAdtsDecoder.getChannelCount(mDecoderHandler));
            param.setBitsPerSample(FAADAdtsDecoder.getBitsPerSample(mDecoderHandler));
            param.setBitrate(FAADAdtsDecoder.getBitrate(mDecoderHandler));

        }
        return param;
    }
}
