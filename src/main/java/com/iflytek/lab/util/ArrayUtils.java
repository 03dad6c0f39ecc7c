/*
 * Treats null and zero-length alike: both isEmpty overloads return true for null as well as for
 * empty input.
 */
package com.iflytek.lab.util;

import java.util.Collection;

/**
 * Null-safe emptiness checks.
 */
public class ArrayUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
