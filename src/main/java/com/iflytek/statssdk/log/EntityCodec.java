package com.iflytek.statssdk.log;

import java.io.UnsupportedEncodingException;

/**
 * The stored form of a log's data: each char XORed with a key from the log's time (7 bits, so
 * the text stays valid); applying it again gives the data back.
 */
public final class EntityCodec {

    private EntityCodec() {
    }

    /**
     * The key for char i is the time shifted right by i % 8 and masked with 0x1F, so chars 1 and 9
     * share a key. Decoding needs the same time.
     */
    public static String transform(String data, long time) {
        if (data == null) {
            return null;
        }
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ ((time >>> (i % 8)) & 0x1F));
        }
        return new String(chars);
    }

    /**
     * The bytes are read as UTF-8 before the chars are transformed.
     */
    public static String transform(byte[] data, long time) {
        try {
            return data == null ? null : transform(new String(data, "UTF-8"), time);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
