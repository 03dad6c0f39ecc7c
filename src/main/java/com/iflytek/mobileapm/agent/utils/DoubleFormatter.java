package com.iflytek.mobileapm.agent.utils;

import java.util.Random;

public final class DoubleFormatter {

    private static final Random RANDOM = new Random();

    private DoubleFormatter() {
    }

    /** Rounds to two decimals. */
    public static double format(double value) {
        // Example: 3.14159 times 100 is 314.159, which rounds to 314 and gives 3.14.
        return Math.round(value * 100) / 100.0;
    }

    /** A url without its query and fragment, so that one endpoint reports under one name; null when empty. */
    public static String format(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * One shared Random. java.util.Random may be used from several threads.
     */
    public static Random getRandom() {
        return RANDOM;
    }
}
