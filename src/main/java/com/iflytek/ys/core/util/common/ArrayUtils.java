/*
 * Static helpers for collections and arrays that treat null the same as empty. They provide
 * emptiness checks for object arrays, collections and all eight primitive array types, plus list
 * filtering, lookup and copying. matchList and matchItem hand the actual test to a caller-supplied
 * IMatcher, passing each element together with the same condition object. No method keeps state,
 * and every non-null list they return is a newly built ArrayList.
 */
package com.iflytek.ys.core.util.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ArrayUtils {

    /**
     * Predicate used by matchList and matchItem. The same condition instance is passed with every
     * element, so one matcher can serve many different conditions.
     */
    public static interface IMatcher<DATA, CONDITION> {
        public boolean isMatch(DATA data, CONDITION condition);
    }

    /**
     * True for null as well as for a collection with no elements, so callers need no separate null
     * check.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return (collection == null || collection.isEmpty());
    }

    public static <T> boolean isEmpty(T[] array) {
        return (array == null || array.length == 0);

    }

    public static boolean isEmpty(long[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean isEmpty(int[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean isEmpty(short[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean isEmpty(char[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean isEmpty(byte[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean isEmpty(double[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean isEmpty(float[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean isEmpty(boolean[] array) {
        return (array == null || array.length == 0);
    }

    /**
     * Exact negation of the isEmpty overload for the same array type, with null counted as empty.
     */
    public static <T> boolean isNotEmpty(T[] array) {
        return (array != null && array.length != 0);

    }

    public static boolean isNotEmpty(long[] array) {
        return (array != null && array.length != 0);
    }

    public static boolean isNotEmpty(int[] array) {
        return (array != null && array.length != 0);
    }

    public static boolean isNotEmpty(short[] array) {
        return (array != null && array.length != 0);
    }

    public static boolean isNotEmpty(char[] array) {
        return (array != null && array.length != 0);
    }

    public static boolean isNotEmpty(byte[] array) {
        return (array != null && array.length != 0);
    }

    public static boolean isNotEmpty(double[] array) {
        return (array != null && array.length != 0);
    }

    public static boolean isNotEmpty(float[] array) {
        return (array != null && array.length != 0);
    }

    public static boolean isNotEmpty(boolean[] array) {
        return (array != null && array.length != 0);
    }

    /**
     * 跟据DATA 和 CONDITION进行匹配，返回list中所有满足条件的情况
     */
    public static <DATA, CONDITION> List<DATA> matchList(List<DATA> list, CONDITION condition,
                                                         IMatcher<DATA, CONDITION> matcher) {
        // Stays null when the list is null or empty or the matcher is null. Callers must therefore
        // tell this case apart from an empty result list, which means nothing matched.
        List<DATA> result = null;
        if (list != null && list.size() > 0 && matcher != null) {
            result = new ArrayList<DATA>();
            for (DATA k : list) {
                // Elements are passed as they are, null ones included. The result keeps the input
                // order of the matching elements.
                if (matcher.isMatch(k, condition)) {
                    result.add(k);
                }
            }
        }
        return result;
    }

    /**
     * 跟据DATA 和 CONDITION进行匹配，返回第一个找到的满足条件的item
     */
    public static <DATA, CONDITION> DATA matchItem(List<DATA> list, CONDITION condition,
                                                   IMatcher<DATA, CONDITION> matcher) {

        if (list != null && list.size() > 0 && matcher != null) {

            for (DATA k : list) {
                if (matcher.isMatch(k, condition)) {
                    // Returns the first match in list order. Null comes back both when nothing
                    // matches and when the matching element is itself null.
                    return k;
                }
            }
        }
        return null;
    }

    /**
     * 讲列表中的空元素删除
     */
    public static <T> List<T> filterNullElement(List<T> list) {
        List<T> result = null;
        // Null or empty input yields null rather than an empty list. For example, [a, null, b]
        // yields a new list [a, b], and the input list is not modified.
        if (isEmpty(list)) {
            result = null;
        } else {
            result = new ArrayList<T>();
            Iterator<T> iterator = list.iterator();
            while (iterator.hasNext()) {
                T next = iterator.next();
                if (next != null) {
                    result.add(next);
                }
            }
        }
        return result;
    }

    /**
     * 安全的获取数组中的元素
     */
    public static <T> T getItem(List<T> array, int index) {
        // A null list, a negative index or an index past the end all return null; for example,
        // index 3 on a 3-element list returns null. A stored null element also comes back as null.
        if (array != null && index >= 0 && index < array.size()) {
            return array.get(index);
        }
        return null;
    }

    /**
     * 类似Arrays.asList。
     */
    public static <T> List<T> asList(T... elem) {
        List<T> list = new ArrayList<T>();
        // A null varargs array gives an empty list. Unlike Arrays.asList, the result is a
        // resizable ArrayList and is not backed by the array.
        if (elem == null) {
            return list;
        }

        for (T t : elem) {
            list.add(t);
        }
        return list;
    }
}
