// Stand-in for the JNI bridge of iFlytek's native AAC decoder library (not in the tree and not
// served): no native decoder exists here, so decodeInit gives no handle and every decode call
// reports nothing decoded.
package com.iflytek.codec;

public class AACDecoder {

    public static long decodeInit() {
        return 0L;
    }

    public static void decodeUnInit(long handle) {
    }

    public static int decodeStreamProcess(long handle, byte[] src, int offset, byte[] dest) {
        return BaseAudioDecoder.ERROR_DECODER_INIT_FAILED;
    }

    public static void getAACAudioParams(long handle, AACAudioParam param) {
    }

    public static long getDecodedBits(long handle) {
        return 0L;
    }
}
