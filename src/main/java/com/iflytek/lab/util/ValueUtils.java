/*
 * Parses strings into primitives, returning the caller's default instead of throwing on null,
 * malformed or out-of-range input. It also offers a punctuation check and DecimalFormat helpers.
 * No instances are made, and every member is static.
 */
package com.iflytek.lab.util;

import java.text.DecimalFormat;

/**
 * 用来将String解析成各种类型的值
 */
public class ValueUtils {

    /**
     * Full-width and ASCII forms of the comma, period, exclamation mark, question mark and
     * semicolon.
     */
    private final static char[] PUNCTUATION = new char[]{'，', '。', '！', '？', '；', ',', '.', '!', '?', ';'};

    /**
     * Throwing here blocks instances, even ones created through reflection.
     */
    private ValueUtils() {
        throw new RuntimeException("should not initialize");
    }

    /**
     * 返回值，默认值defaultValue,当解析出错时，返回默认值
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static byte parseByte(String value, byte defaultValue) {
        try {
            // Out-of-range values fail as well, so parseByte("200", 0) gives 0.
            return Byte.parseByte(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static char parseChar(String value, char defaultValue) {
        try {
            // Takes only the first char. Null or empty input gives the default.
            return value.charAt(0);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static short parseShort(String value, short defaultValue) {
        try {
            return Short.parseShort(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String value, double defaultValue) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean parseBoolean(String value, boolean defaultValue) {
        try {
            // Boolean.parseBoolean gives true only for "true" in any case. Null or any other text
            // gives false.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * @param value
     * @return boolean为{@code true}返回：“1”,否则返回“0”
     */
    public static String toIntZeroOne(boolean value) {
        return value ? "1" : "0";
    }

    public static boolean isPunctuation(char c) {
        boolean is = false;
        for (char punctuation : PUNCTUATION) {
            if (c == punctuation) {
                is = true;
                break;
            }
        }
        return is;
    }

    public static String getFormatValue(double v, String format) {
        try {
            // An invalid pattern throws IllegalArgumentException, and the plain String.valueOf
            // text is returned instead.
            return new DecimalFormat(format).format(v);
        } catch (Exception e) {
            return String.valueOf(v);
        }
    }

    public static String getFormatValueTwoDecimal(double v) {
        // Shows up to two decimals and drops trailing zeros, so 3.10 gives "3.1" and 2.0 gives
        // "2".
        return getFormatValue(v, "#.##");
    }
}
