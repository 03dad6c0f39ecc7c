/*
 * Small null-tolerant string helpers.
 */
package com.iflytek.dripdevicebinding.a;

public class StringUtils2 {
    public static final String EMPTY = "";

    public static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty; for example, "  " returns true.
        return null == s || s.trim().length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        // Null equals only null.
        return a == null ? b == null : a.equals(b);
    }

    public static byte[] toUtf8Bytes(String s) {
        byte[] b;
        try {
            b = s == null ? null : s.getBytes("UTF-8");
        } catch (Exception e) {
            // Reached only if UTF-8 encoding throws; it falls back to the platform default
            // charset.
            b = s.getBytes();
        }
        return b;
    }

}
