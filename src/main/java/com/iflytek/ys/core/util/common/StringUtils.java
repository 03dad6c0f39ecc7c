/*
 * String helpers that tolerate null: emptiness and equality checks, lenient int parsing, comma
 * splitting, lowercase hex encoding and byte conversion in a given charset.
 */
package com.iflytek.ys.core.util.common;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * @return 解析失败时为0
     */
    public static int parseInt(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        try {
            // Trims first, so " 42 " gives 42; "4.2" or a value beyond int range gives 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 按逗号拆分成列表
     */
    public static List<String> asList(String str) {
        List<String> list = new ArrayList<String>();
        if (isEmpty(str)) {
            return list;
        }
        // split drops trailing empty pieces and does not trim: "a,,b," gives [a, , b], and "a, b"
        // keeps the space in its second item.
        for (String item : str.split(",")) {
            list.add(item);
        }
        return list;
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, then low; the mask undoes sign extension, so byte -1 becomes
            // "ff".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * @return 按给定编码取字节，编码不支持时用默认编码；null 得 null
     */
    public static byte[] getBytes(String str, String charset) {
        if (str == null) {
            return null;
        }
        try {
            return str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset.
            return str.getBytes();
        }
    }

    /**
     * 一个字符在给定编码下的字节数（不计 unicode 编码带出的字节序标记）
     */
    public static int getByteLengthOpt(char c, String charset) {
        byte[] bytes = getBytes(String.valueOf(c), charset);
        if (bytes == null) {
            return 0;
        }
        // Java's "UTF-16" prepends an FE FF mark, so 'a' encodes as 4 bytes and this returns 2.
        // The length > 2 test keeps a two-byte result from being reduced to 0.
        if (bytes.length > 2 && ((bytes[0] == (byte) 0xfe && bytes[1] == (byte) 0xff)
                || (bytes[0] == (byte) 0xff && bytes[1] == (byte) 0xfe))) {
            return bytes.length - 2;
        }
        return bytes.length;
    }
}
