// Stand-in for the JNI bridge of iFlytek's native MP3 decoder library (not in the tree and not
// served): no native decoder exists here, so init gives the failure handle -1.
package com.iflytek.codec;

public class MP3DecoderEx {

    public static int init(int bufferSize) {
        return -1;
    }

    public static void unInit(int handle) {
    }

    public static int decode(int handle, byte[] src, int offset, byte[] dest, boolean isFlush) {
        return BaseAudioDecoder.ERROR_DECODER_INIT_FAILED;
    }

    public static int decodeStereo(int handle, byte[] src, int offset, byte[] destLeft, byte[] destRight, boolean isFlush) {
        return BaseAudioDecoder.ERROR_DECODER_INIT_FAILED;
    }

    public static long getProgress(int handle) {
        return 0L;
    }
}
