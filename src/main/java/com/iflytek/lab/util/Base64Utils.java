/*
 * Encodes bytes as standard Base64 text with '=' padding and decodes it back. Encoding uses a
 * character alphabet, and decoding uses a 256-entry lookup table filled in the static block.
 */
package com.iflytek.lab.util;

/**
 * 最傻瓜的base64码表算法<br/>
 */
public class Base64Utils {
    // 用来把任意的字节信息转化为可读的字符
    private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    // 把可读的字符转化为字节信息,非可读字符转化为-1
    private static byte[] codes = new byte[256];

    static {
        // Every byte value starts at -1, so decode skips anything outside the alphabet, including
        // '='.
        for (int i = 0; i < 256; i++) codes[i] = -1;
        for (int i = 'A'; i <= 'Z'; i++) codes[i] = (byte) (i - 'A');
        for (int i = 'a'; i <= 'z'; i++) codes[i] = (byte) (26 + i - 'a');
        for (int i = '0'; i <= '9'; i++) codes[i] = (byte) (52 + i - '0');
        codes['+'] = 62;
        codes['/'] = 63;
    }

    /**
     * Base64 Encodes.
     *
     * @param data 原buffer
     * @return base64 string.
     */
    public static String encode(byte[] data) {
        // Every 3 input bytes become 4 chars, rounding up. Example: bytes 0x4D 0x61 pack to
        // 0x4D6100, giving 6-bit groups 19, 22 and 4. Because the third byte is missing, the last
        // char is index 64 ('='), so the output is "TWE=".
        char[] out = new char[((data.length + 2) / 3) * 4];
        for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;
            int val = (0xFF & (int) data[i]);
            val <<= 8;
            if ((i + 1) < data.length) {
                val |= (0xFF & (int) data[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < data.length) {
                val |= (0xFF & (int) data[i + 2]);
                quad = true;
            }
            out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = alphabet[val & 0x3F];
        }
        return new String(out) ;
    }


    /**
     * Base64 Decodes.
     *
     * @param data base64 string
     * @return 原始的byte数组
     */
    public static byte[] decode(char[] data) {
        // Expected length is 3 bytes per 4 chars, minus one for each trailing '='; for "TWE=" that
        // is 3 - 1 = 2.
        int len = ((data.length + 3) / 4) * 3;
        if (data.length > 0 && data[data.length - 1] == '=') --len;
        if (data.length > 1 && data[data.length - 2] == '=') --len;
        byte[] out = new byte[len];
        int shift = 0; // # of excess bits stored in accum
        int accum = 0; // excess bits accumulator
        int index = 0;
        for (int ix = 0; ix < data.length; ix++) {
            int value = codes[data[ix] & 0xFF];
            if (value >= 0) {
                accum <<= 6;
                shift += 6;
                accum |= value;
                if (shift >= 8) {
                    shift -= 8;
                    out[index++] = (byte) ((accum >> shift) & 0xff);
                }
            }
        }
        // Throws Error when skipped characters, or a length that is not a multiple of 4, make the
        // decoded count differ from len; for example, "TWE" expects 3 bytes but yields 2.
        if (index != out.length) {
            throw new Error("miscalculated data length!");
        }
        return out;
    }
}
