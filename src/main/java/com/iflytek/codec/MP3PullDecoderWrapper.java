/*
 * Wraps a native MP3 decoder in pull mode, with the same flow as the other pull wrappers. The
 * caller registers an input stream, and optionally an output stream, against the handle opened in
 * the constructor, then runs startDecoderLoop, which cancel can stop. decode and the output size
 * return 0 because no buffers are exchanged, and getDuration defers to a parser.
 */
package com.iflytek.codec;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public class MP3PullDecoderWrapper extends BaseAudioDecoder {

    private static final String TAG = "MP3PullDecoderWrapper";

    private long mDecoderHandler = 0l;

    public MP3PullDecoderWrapper() {
        mDecoderHandler = MP3PullDecoder.initDecoder();
    }

    @Override
    public int getDecoderMode() {
        return DECODER_MODE_PULL;
    }

    @Override
    public void cancel() {
        Log.d(TAG, "cancel: ");
        MP3PullDecoder.stopDecode(mDecoderHandler);
    }

    @Override
    public int startDecoderLoop() {
        int ret = MP3PullDecoder.startDecode(mDecoderHandler);
        Log.d(TAG, "startDecoderLoop: ret="+ret);
        return ret;
    }

    @Override
    public long getDuration() {
        return ERROR_CALC_DURATION_USE_PARSER;
    }

    @Override
    public boolean registerDataSource(InputStream inputStream) {
        return MP3PullDecoder.registerInputStream(mDecoderHandler, inputStream);
    }

    @Override
    public boolean registerDataSkin(OutputStream outputStream) {
        return MP3PullDecoder.registerOutputStream(mDecoderHandler, outputStream);
    }

    @Override
    public int getRecommandedInputBufferSize() {
        return 0x800;
    }

    @Override
    public int getRecommandedOutputBufferSize(int inputSize) {
        return 0;
    }

    @Override
    public void release() {
        // This is a double-checked release. The outer test skips the lock once the handle is
        // freed, and the inner test under the lock lets only the first of two racing callers free
        // the handle.
        if (mDecoderHandler != 0l) {
            synchronized (this) {
                if (mDecoderHandler != 0l) {
                    MP3PullDecoder.unInitDecoder(mDecoderHandler);
                    mDecoderHandler = 0l;
                }
            }
        }
    }

    @Override
    public int decode(byte[] srcBytes, int offset, byte[] destBytes, boolean isFlush) {
        return 0;
    }

    @Override
    public long getDecoderProgress() {
        return MP3PullDecoder.getDecodeProgress(mDecoderHandler);
    }
}
