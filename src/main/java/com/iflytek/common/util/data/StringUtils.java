/*
 * Null-tolerant string checks, plus a random UUID with its hyphens removed.
 */
package com.iflytek.common.util.data;

import java.util.UUID;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        // Two nulls count as equal; a null and a non-null never do.
        return a == null ? b == null : a.equals(b);
    }

    public static String getRandomUUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
