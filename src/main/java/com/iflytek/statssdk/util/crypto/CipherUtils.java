package com.iflytek.statssdk.util.crypto;

public final class CipherUtils {

    private CipherUtils() {
    }

    /** XORs data with the key repeated over it; applying it twice gives the data back. */
    public static byte[] crypt(byte[] data, byte[] key) {
        // Null data, a null key or an empty key returns the input array itself, not a copy.
        if (data == null || key == null || key.length == 0) {
            return data;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
