package com.iflytek.common.util.security;

public final class XorUtils {

    private XorUtils() {
    }

    /** XORs data with the key repeated over it; applying it twice gives the data back. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        // With a null or empty key, the same array is returned, not a copy.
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
