/*
 * Defines the contract every audio decoder wrapper implements, in one of two modes. In push mode
 * the caller feeds chunks through decode and sizes its buffers from the recommended-size methods.
 * In pull mode the caller registers an input stream, and optionally an output stream, then calls
 * startDecoderLoop, and cancel stops that loop. The defaults here describe a push decoder with no
 * duration, no stream support and no parameters of its own.
 */
package com.iflytek.codec;

import com.iflytek.streamplayer.player.streamplayer.AudioParam;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseAudioDecoder {

    /**
     * Failure codes are negative. ERROR_CALC_DURATION_USE_PARSER is what the pull wrappers return
     * from getDuration, so the caller takes the duration from a parser.
     */
    public final static int ERROR_NONE = 0;
    public final static int ERROR_NULL_POINTER_EXCEPTION = -1;
    public final static int ERROR_DECODER_INIT_FAILED = -3;
    public final static int ERROR_FILE_FORMAT = -2;
    public final static int ERROR_USER_CANCELED = -4;
    public final static int ERROR_DECODE_ERROR = -5;
    public final static int ERROR_CALC_DURATION_USE_PARSER = -6;  //使用parser方式解析

    public final static int DECODER_MODE_PUSH = 1;   //推式，由调用方手动调用decode方法送入数据

    public final static int DECODER_MODE_PULL = 2;   //拉取模式，解码器通过startDecoderLoop()自运行，从注册的输入流读取数据，例如faad的解码器实现

    abstract public int getRecommandedInputBufferSize();

    abstract public int getRecommandedOutputBufferSize(int inputSize);

    abstract public void release();

    abstract public int decode(byte[] srcBytes, int offset, byte[] destBytes, boolean isFlush);

    abstract public long getDecoderProgress();

    public long getDuration() {
        return 0;
    }

    public int getDecoderMode() {
        return DECODER_MODE_PUSH;
    }

    public void cancel(){}

    public int startDecoderLoop(){
        return 0;
    }

    /**
     * 如果是拉取模式，在startDecoderLoop()之前调用
     *
     * @param inputStream
     * @return
     */
    public boolean registerDataSource(InputStream inputStream) {
        return false;
    }

    /**
     * 如果是拉取模式，在startDecoderLoop()的时候被调用,可以不调用
     *
     * @param outputStream
     * @return
     */
    public boolean registerDataSkin(OutputStream outputStream) {
        return false;
    }

    public boolean parseAudioParamViaDecoder() {
        return true;
    }

    public AudioParam getAudioParamFromDecoder() {
        return null;
    }
}
