/*
 * Adapts a native AAC decoder to the push-mode BaseAudioDecoder contract. The constructor opens a
 * native handle that decode, progress and parameter queries all pass through, and release frees it
 * and resets it to 0. Stream parameters are read into the shared mAudioParam, which
 * getDecoderProgress fills only while it is unknown and getAudioParamFromDecoder refreshes on
 * every call.
 */
package com.iflytek.codec;

import com.iflytek.streamplayer.player.streamplayer.AudioParam;

public class AACDecoderWrapper extends BaseAudioDecoder {
    private long mDecoderHandle = 0L;
    AACAudioParam mAudioParam = new AACAudioParam();

    public AACDecoderWrapper() {
        mDecoderHandle = AACDecoder.decodeInit();
    }

    @Override
    public int getRecommandedInputBufferSize() {
        return 2048;
    }

    @Override
    public int getRecommandedOutputBufferSize(int inputSize) {
        //more than 16*2
        return inputSize * 16 * 2;
    }

    @Override
    public void release() {
        AACDecoder.decodeUnInit(mDecoderHandle);
        mDecoderHandle = 0L;
    }

    @Override
    public int decode(byte[] srcBytes, int offset, byte[] destBytes, boolean isFlush) {
        return AACDecoder.decodeStreamProcess(mDecoderHandle, srcBytes, offset, destBytes);
    }

    @Override
    public long getDecoderProgress() {

        // The bitrate is fetched from the native side only while it is still unknown, and 0 is
        // returned if it stays unknown, so the division below never sees zero.
        if (mAudioParam.mBitrate <= 0) {
            AACDecoder.getAACAudioParams(mDecoderHandle, mAudioParam);
        }
        if (mAudioParam.mBitrate <= 0) {
            return 0L;
        }

        //convert to ms
        long dur = AACDecoder.getDecodedBits(mDecoderHandle) * 1000L / mAudioParam.mBitrate;


        // dur is decoded bits times 1000 over bitrate, so 128000 bits at a bitrate of 64000 gives
        // 2000.
        return dur;
    }

    @Override
    public AudioParam getAudioParamFromDecoder() {
        AACDecoder.getAACAudioParams(mDecoderHandle, mAudioParam);
        AudioParam param = null;
        if (mAudioParam.mBitrate > 0) {
            param = new AudioParam();
            param.setBitrate(mAudioParam.mBitrate);
            param.setBitsPerSample(mAudioParam.mBitsPerSample);
            param.setChannel(mAudioParam.mChannelCount);
            //设置AAC采样率
            param.setSampleRate(mAudioParam.mSampleRate);
        }
        return param;
    }
}
