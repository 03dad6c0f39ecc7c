/*
 * Converts text to and from uppercase hexadecimal through a chosen charset, utf8 by default.
 * encodeHex and decodeHex wrap hexEncodeBytes and hexDecodeBytes, logging any exception and
 * returning null. hexEncodeBytes and hexDecodeBytes throw on an unknown charset and return null
 * for an empty string or charset.
 */
package com.iflytek.voiceplatform.base.util;

import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.UnsupportedEncodingException;

public class HexUtils {

    //默认编码 utf8
    public static final String DEFAULT_CHARSET = "utf8";
    private static final String LOG_TAG = "EncodeUtils";
    private static final String HEX_CHARS = "0123456789ABCDEF";
    private static char[] HEX_DIGITS = HEX_CHARS.toCharArray();

    /**
     * Throwing here stops instantiation, even through reflection.
     */
    private HexUtils() {
        throw new RuntimeException("SHOULD not initialize");
    }


    /**
     * 将 字符串 转换成 16进制字符串（字符串的编码为 utf8）
     *
     * @param str 待转换的字符串
     * @return 转换后的 16 进制字符串
     */
    public static String encodeHex(String str) {
        return encodeHex(str, DEFAULT_CHARSET);
    }


    /**
     * 将 字符串 转换成 16进制字符串，字符串的编码为 charset
     *
     * @param str     待转换的字符串
     * @param charset 字符串的编码
     * @return 转换后的 16 进制字符串，如果失败了，就会返回一个 null
     */
    public static String encodeHex(String str, String charset) {
        String result = null;
        try {
            result = hexEncodeBytes(str, charset);
        } catch (Exception e) {
            Logging.d(LOG_TAG, "str2HexStrOpt()| error happened", e);
        }
        return result;
    }


    /**
     * 将16进制字符串转换成字符串
     *
     * @param str 待转换的字符串， 字符串编码为 utf8
     * @return 转换后的字符串， 如果失败了，就会返回一个 null
     */
    public static String decodeHex(String str) {
        return decodeHex(str, DEFAULT_CHARSET);
    }

    /**
     * 将16进制字符串转换成字符串
     *
     * @param str     待转换的字符串
     * @param charset 字符串的编码方式
     * @return 转换后的字符串，如果失败了，就会返回一个 null;
     */
    public static String decodeHex(String str, String charset) {
        String result = null;
        try {
            result = hexDecodeBytes(str, charset);
        } catch (Exception e) {
            Logging.d(LOG_TAG, "hexStr2StrOpt()| error happened", e);
        }
        return result;
    }


    public static String hexEncodeBytes(String str, String charset) throws UnsupportedEncodingException {
        if (StringUtils.isEmpty(str) || StringUtils.isEmpty(charset))
            return null;
        StringBuilder sb = new StringBuilder("");
        // String.getBytes throws UnsupportedEncodingException for an unknown charset name, and the
        // encodeHex wrappers turn that into null.
        byte[] arrayOfByte = str.getBytes(charset);
        for (int i = 0; i < arrayOfByte.length; i++) {
            // Masking before the shift keeps negative bytes in 0..15: 0xC3 gives nibbles 12 and 3,
            // written "C3".
            int j = (arrayOfByte[i] & 0xF0) >> 4;
            sb.append(HEX_DIGITS[j]);
            int k = arrayOfByte[i] & 0xF;
            sb.append(HEX_DIGITS[k]);
        }
        return sb.toString();
    }

    public static String hexDecodeBytes(String value, String charset) throws UnsupportedEncodingException {
        if ((StringUtils.isEmpty(value)) || (StringUtils.isEmpty(charset)))
            return null;

        // Uppercasing lets lowercase input match HEX_CHARS, so "4a" and "4A" both decode to byte
        // 74.
        char[] arrayOfChar = value.toUpperCase().toCharArray();
        // An odd length drops the last character, because pairs are counted by integer division.
        byte[] arrayOfByte = new byte[value.length() / 2];
        for (int i = 0; i < arrayOfByte.length; i++)
            arrayOfByte[i] = (byte) (0xFF & HEX_CHARS.indexOf(arrayOfChar[(i * 2)]) * 16 + HEX_CHARS.indexOf(arrayOfChar[(i * 2 + 1)]));
        return new String(arrayOfByte, charset);
    }
}
