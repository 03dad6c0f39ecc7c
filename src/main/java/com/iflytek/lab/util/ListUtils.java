/*
 * Static helpers for lists, maps and arrays that treat null as empty: emptiness and size checks,
 * bounds-checked reads, filtering and mapping through small callback interfaces, map lookups, and
 * a comma-joined string form. Check, Check2 and Converter carry the caller's logic for each item.
 * toString and toList(String) form a pair built on one separator.
 */
package com.iflytek.lab.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe list helpers: a null list counts as empty and an index out of range gives null.
 */
public class ListUtils {

    /**
     * Called with each item and its index. Returning true selects the item.
     */
    public interface Check<T> {
        boolean check(T obj, int position);
    }

    /**
     * A test without an index, used by removeCheck, which walks any Collection through an iterator
     * where there is no position.
     */
    public interface Check2 {
        boolean check(Object obj);
    }

    public interface Converter<S, D> {
        D convert(S src);
    }

    /**
     * Shared by toString and toList(String), so changing it changes both the written and the
     * parsed form.
     */
    private static final String SEPARATOR = ",";

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean hasNull(Collection<?> list) {
        if (list == null) return false;
        for (Object o : list) {
            if (o == null) return true;
        }
        return false;
    }

    public static boolean isEmptyOrHasNull(Collection<?> list) {
        return isEmpty(list) || hasNull(list);
    }

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static int size(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    public static <T> T getItem(List<T> list, int index) {
        // A negative index, or one at or past size, gives null instead of throwing. A null result
        // can also mean that the stored item is null.
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    public static <T> T getLastItem(List<T> list) {
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    /** The first item that passes the check, or null. */
    public static <T> T get(List<T> list, Check<T> check) {
        if (list == null) return null;
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            if (check.check(item, i)) return item;
        }
        return null;
    }

    /** A new list of the items that pass the check. */
    public static <T> List<T> filter(List<T> list, Check<T> check) {
        List<T> result = new ArrayList<T>();
        if (list == null) return result;
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            if (check.check(item, i)) result.add(item);
        }
        return result;
    }

    /** Removes from the list each item that passes the check. */
    public static void removeCheck(Collection<?> list, Check2 check) {
        if (list == null) return;
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the collection inside a for-each would raise.
        for (Iterator<?> it = list.iterator(); it.hasNext(); ) {
            if (check.check(it.next())) it.remove();
        }
    }

    public static <S, D> List<D> convert(List<S> list, Converter<S, D> converter) {
        // size(list) gives 0 for null, so the capacity can be computed before the null check.
        List<D> result = new ArrayList<D>(size(list));
        if (list == null) return result;
        for (S src : list) {
            result.add(converter.convert(src));
        }
        return result;
    }

    public static <V> V findFromMap(Map<String, V> map, String key) {
        return map == null || key == null ? null : map.get(key);
    }

    /**
     * Linear scan of the entries. When several keys differ only by case, the first one in the
     * map's iteration order wins.
     */
    public static <V> V findFromMapIgnoreCase(Map<String, V> map, String key) {
        if (map == null || key == null) return null;
        for (Map.Entry<String, V> entry : map.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    /** Joins the items with commas; toList reads them back. */
    public static String toString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                // The separator goes before every item but the first. Empty and comma-bearing
                // items don't survive toList: ["a,b",""] is written as "a,b," and read back as
                // ["a","b"].
                if (sb.length() > 0) sb.append(SEPARATOR);
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public static <T> List<T> toList(T[] array) {
        List<T> list = new ArrayList<T>();
        if (array != null) {
            Collections.addAll(list, array);
        }
        return list;
    }

    public static List<String> toList(String text) {
        // Null or empty text gives null, not an empty list as the other list builders here return.
        if (text == null || text.length() == 0) return null;
        List<String> list = new ArrayList<String>();
        // Empty parts are dropped, so "a,,b" gives ["a","b"].
        for (String s : text.split(SEPARATOR)) {
            if (s.length() > 0) list.add(s);
        }
        return list;
    }
}
