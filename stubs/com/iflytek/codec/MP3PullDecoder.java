// Stand-in for the JNI bridge of the native pull-mode MP3 decoder library (not in the tree and not
// served): no native decoder exists here, so initDecoder gives no handle and decoding fails with
// ERROR_DECODER_INIT_FAILED.
package com.iflytek.codec;

import java.io.InputStream;
import java.io.OutputStream;

public class MP3PullDecoder {

    public static long initDecoder() {
        return 0L;
    }

    public static void unInitDecoder(long handle) {
    }

    public static int startDecode(long handle) {
        return BaseAudioDecoder.ERROR_DECODER_INIT_FAILED;
    }

    public static void stopDecode(long handle) {
    }

    public static long getDecodeProgress(long handle) {
        return 0L;
    }

    public static boolean registerInputStream(long handle, InputStream in) {
        return false;
    }

    public static boolean registerOutputStream(long handle, OutputStream out) {
        return false;
    }
}
