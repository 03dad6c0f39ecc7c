/*
 * Wraps a native MP3 decoder in push mode. The constructor opens an int handle through init and
 * throws MP3DecoderException when the handle is negative. After that, -1 marks a released decoder,
 * and decode, decodeStereo and getDecoderProgress then return -1 or 0 instead of calling native
 * code. Each decode call logs the current progress.
 */
package com.iflytek.codec;

import com.iflytek.streamplayer.utility.IFlytekLog;

public class MP3DecoderWrapper extends BaseAudioDecoder {

    public static final String TAG = "MP3DecoderWrapper";

    public MP3DecoderWrapper() {
        init();
    }

    private int mDecoderHandler = -1;

    @Override
    public void release() {
        // The guard keeps a second release from passing -1 to the native unInit.
        if (mDecoderHandler >= 0) {
            MP3DecoderEx.unInit(mDecoderHandler);
            mDecoderHandler = -1;
        }
    }

    @Override
    public int decode(byte[] srcBytes, int offset, byte[] destBytes, boolean isFlush) {
        if (mDecoderHandler < 0) {
            return -1;
        }
        int ret = MP3DecoderEx.decode(mDecoderHandler, srcBytes, offset, destBytes, isFlush);
        IFlytekLog.e("fgtian3", "Decoder Progress: " + MP3DecoderEx.getProgress(mDecoderHandler));
        return ret;
    }

    /**
     * Works like decode, but the left and right channels go to separate output buffers.
     */
    public int decodeStereo(byte[] srcBytes, int offset, byte[] destLeftBytes, byte[] destRightBytes, boolean isFlush) {
        if (mDecoderHandler < 0) {
            return -1;
        }
        int ret = MP3DecoderEx.decodeStereo(mDecoderHandler, srcBytes, offset, destLeftBytes, destRightBytes, isFlush);
        IFlytekLog.e("fgtian3", "Decoder Progress: " + MP3DecoderEx.getProgress(mDecoderHandler));
        return ret;
    }

    private void init() {
        mDecoderHandler = MP3DecoderEx.init(0x1000);
        if (mDecoderHandler < 0) {
            throw new MP3DecoderException("MP3解码器创建失败!");
        }
        IFlytekLog.e(TAG, "mp3解码器的handle=" + mDecoderHandler);
    }

    @Override
    public int getRecommandedInputBufferSize() {
        return 0x1000;
    }

    @Override
    public int getRecommandedOutputBufferSize(int inputSize) {
        // For the 4096-byte recommended input this asks for 135168 bytes of output.
        return (inputSize * 33);
    }

    @Override
    public long getDecoderProgress() {
        if (mDecoderHandler < 0) {
            return 0;
        }
        return MP3DecoderEx.getProgress(mDecoderHandler);
    }

    @Override
    public boolean parseAudioParamViaDecoder() {
        return false;
    }
}
