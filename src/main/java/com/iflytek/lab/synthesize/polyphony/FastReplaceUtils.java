/*
 * Rewrites a string in one left-to-right pass, replacing substrings found in a key-to-value map,
 * and can record where each replacement sits in the old and new text. Callers turn a String map
 * into CharKey keys with prepareReplacementMap and then call fastReplace; simpleFastReplace does
 * both steps. CharKey lets a slice of a char array act as a HashMap key without copying, so every
 * lookup reuses one key object. mapToOriginalIndex walks the recorded ReplaceInfo list to turn an
 * output index back into an input index.
 */
package com.iflytek.lab.synthesize.polyphony;

import android.text.TextUtils;

import com.iflytek.lab.util.ArrayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快速替换工具
 */
public class FastReplaceUtils {

    /**
     * Key over the inclusive range from..to of a char array. Equality and hash depend only on the
     * chars in that range, so a slice of a longer array matches a stored key built from a whole
     * array with the same content.
     */
    public static class CharKey {
        private char[] chars;
        private int from;// inclusive
        private int to;// inclusive

        private CharKey(char[] chars, int from, int to) {
            wrap(chars, from, to);
        }

        /**
         * Clamps from to at least 0 and to at most the last index; a null array gives 0..0. It
         * returns this so that fastReplace can re-aim one instance for each lookup instead of
         * allocating a new one.
         */
        private CharKey wrap(char[] chars, int from, int to) {
            this.chars = chars;
            this.from = from;
            this.to = to;
            if (this.chars == null) {
                this.from = 0;
                this.to = 0;
            } else {
                if (this.from < 0) {
                    this.from = 0;
                }
                if (this.to > this.chars.length - 1) {
                    this.to = this.chars.length - 1;
                }
            }
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            CharKey charKey = (CharKey) obj;

            // A key over a null array equals nothing but itself.
            if (this.chars == null || charKey.chars == null) return false;

            if (this.to - this.from != charKey.to - charKey.from) return false;

            int len = this.to - this.from + 1;
            for (int i = 0; i < len; i++) {
                if (this.chars[this.from + i] != charKey.chars[charKey.from + i]) return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Uses the same formula as Arrays.hashCode over the range, starting at 1; a null array
            // hashes to 0.
            int hash = 0;
            if (this.chars != null) {
                hash = 1;
                int len = this.to - this.from + 1;
                for (int i = 0; i < len; i++) {
                    hash = 31 * hash + this.chars[this.from + i];
                }
            }
            return hash;
        }
    }

    /**
     * Records one replacement: oldFrom..oldTo are inclusive indexes in the input and from..to are
     * inclusive indexes in the output. When the new text is empty, to is from - 1 and newLength is
     * 0.
     */
    public static class ReplaceInfo {

        private int oldFrom;// inclusive
        private int oldTo;// inclusive
        private int from; // inclusive
        private int to; // inclusive
        private String oldStr;
        private String newStr;

        public ReplaceInfo() {
        }

        public int getOldFrom() {
            return oldFrom;
        }

        public void setOldFrom(int oldFrom) {
            this.oldFrom = oldFrom;
        }

        public int getOldTo() {
            return oldTo;
        }

        public void setOldTo(int oldTo) {
            this.oldTo = oldTo;
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public int getTo() {
            return to;
        }

        public void setTo(int to) {
            this.to = to;
        }

        public String getOldStr() {
            return oldStr;
        }

        public void setOldStr(String oldStr) {
            this.oldStr = oldStr;
        }

        public String getNewStr() {
            return newStr;
        }

        public void setNewStr(String newStr) {
            this.newStr = newStr;
        }

        public int oldLength() {
            return oldTo - oldFrom + 1;
        }

        public int newLength() {
            return to - from + 1;
        }

        @Override
        public String toString() {
            return "ReplaceInfo{" +
                    "oldFrom=" + oldFrom +
                    ", oldTo=" + oldTo +
                    ", from=" + from +
                    ", to=" + to +
                    ", oldStr='" + oldStr + '\'' +
                    ", newStr='" + newStr + '\'' +
                    '}';
        }
    }

    /**
     * Passing 0 makes fastReplace compute the longest key itself. A null or empty map becomes
     * null, and the string comes back unchanged.
     */
    public static String simpleFastReplace(String str, Map<String, String> replacementMap, List<ReplaceInfo> replaceInfos) {
        Map<CharKey, char[]> newReplacementMap = prepareReplacementMap(replacementMap);
        return fastReplace(str, newReplacementMap, 0, replaceInfos);
    }

    /**
     * @param str 原始字符串
     * @param replaceMap 替换map，key为被替换的字符，val为替换后的字符
     * @param maxKeyLength 最大的key的长度，小于等于0时根据replaceMap计算
     * @param replaceInfos 不为null时，记录每次替换在原字符串和新字符串中的坐标
     * @return 替换完成后的字符串
     */
    public static String fastReplace(String str, Map<CharKey, char[]> replaceMap, int maxKeyLength, List<ReplaceInfo> replaceInfos) {
        if (TextUtils.isEmpty(str)) return str;
        if (replaceMap == null || replaceMap.size() == 0) return str;

        // calculate more exactly max key length
        if (maxKeyLength <= 0) {
            // Keys from prepareReplacementMap span their whole array, so chars.length is the key
            // length.
            for (CharKey charKey : replaceMap.keySet()) {
                maxKeyLength = charKey.chars.length > maxKeyLength ? charKey.chars.length : maxKeyLength;
            }
        }

        if (maxKeyLength == 0) return str;

        char[] chars = str.toCharArray();
        StringBuilder builder = new StringBuilder(chars.length);
        // Shared lookup key that wrap re-aims for every candidate; it is never put into the map.
        CharKey tmpCharKey = new CharKey(null, 0, 0);

        // 循环队列(结构：[first,second])，first <= second恒成立
        // 队列头部总是对应了first(first相对于second来说较小的值，所以脚标应该是较小的即头部)，队列尾总是对应下一次要添加元素的地方
        Keyword[] keywords = new Keyword[maxKeyLength];

        // The circular queue holds the candidate substrings ending at the previous char, with
        // lengths 1..maxKeyLength. It runs from the longest at head to the shortest, and head and
        // size index into the array.
        int head = 0;
        int size = 0;
        int i = 0;
        while (i <= chars.length - 1) {
            int j = i;

            // 写入当前字符
            builder.append(chars[j]);

            // 更新原队列里所有关键词的终止值
            int updateSize = 0;
            // Extends each candidate to end at j and writes it after the old entries. When the
            // queue is full, each write lands on a slot this loop has already read, because
            // updateSize never exceeds k. Candidates that would grow past maxKeyLength are
            // dropped, so keys longer than maxKeyLength never match.
            for (int k = 0; k < size; k++) {
                Keyword tmpKeyword = keywords[(k + head) % maxKeyLength];
                // 超过最大key长度的关键词被丢弃
                if (j - tmpKeyword.first + 1 <= maxKeyLength) {
                    keywords[(head + size + updateSize) % maxKeyLength] = new Keyword(tmpKeyword.first, j);// 更新，同时更新的关键词替换头部
                    updateSize++;
                }
            }

            // 新增关键词
            keywords[(head + size + updateSize) % maxKeyLength] = new Keyword(j, j);// 新增
            // The new queue starts just after the old one, so it runs from the longest candidate
            // to the single char j.
            head = (size + head) % maxKeyLength;// 更新head指针
            size = 1 + updateSize;// 更新size临时变量

            // 替换
            boolean replaced = false;
            // Tries the longest candidate first and stops at the first hit. A match is taken at
            // the first position where any key ends: with keys "abc" and "b", the input "abc"
            // replaces "b". Example: keys "ab"->"X" and "b"->"Y" on "ab" give the queue
            // (0,1),(1,1) at j=1, so "ab" matches and the output is "X".
            for (int k = 0; k < size; k++) {
                Keyword tmpKeyword = keywords[(k + head) % maxKeyLength];
                char[] val;
                if ((val = replaceMap.get(tmpCharKey.wrap(chars, tmpKeyword.first, tmpKeyword.second))) != null) {
                    replaced = true;
                    i = j + 1;
                    // The matched chars are the last ones appended, because each candidate ends at
                    // j.
                    builder.delete(builder.length() - (tmpKeyword.second - tmpKeyword.first + 1), builder.length());// delete old attr
                    if (replaceInfos != null) {
                        ReplaceInfo rval = new ReplaceInfo();
                        rval.setOldFrom(tmpKeyword.first);
                        rval.setOldTo(tmpKeyword.second);
                        // from is read after the delete and before the append, so it is where the
                        // new text starts in the output.
                        rval.setFrom(builder.length());
                        rval.setTo(builder.length() + val.length - 1);
                        replaceInfos.add(rval);
                    }
                    builder.append(val);// append new attr
                    break;
                }
            }

            if (!replaced) {
                i++;
            } else {
                // Emptying the queue keeps later candidates from starting inside the replaced
                // text; matching restarts at j + 1.
                head = 0;
                size = 0;
            }
        }
        return builder.toString();
    }

    /**
     * 把替换后字符串中的下标映射回原字符串中的下标
     *
     * @param index 替换后字符串中的下标
     * @param replaceInfos 替换信息
     * @return 原字符串中的下标
     */
    public static int mapToOriginalIndex(int index, List<ReplaceInfo> replaceInfos) {
        // A negative index maps to 0.
        if (index < 0) {
            return 0;
        }
        if (ArrayUtils.isEmpty(replaceInfos)) {
            return index;
        }

        // Each replacement whose output start is at or before index shifts the index back by the
        // change in length. If the result lands inside or before the replaced span, it snaps to
        // oldTo. This needs replaceInfos in output order, as fastReplace adds them. Example:
        // "a"->"XYZ" on "ab" gives "XYZb"; index 1 becomes -1 and snaps to 0, while index 3
        // becomes 1.
        int start = index;
        for (ReplaceInfo entry : replaceInfos) {
            int from = entry.getFrom();
            if (from <= index) {
                start -= entry.newLength() - entry.oldLength();
                if (start <= entry.getOldFrom()) {
                    start = entry.getOldTo();
                }
            }
        }
        return start;
    }

    public static Map<CharKey, char[]> prepareReplacementMap(Map<String, String> replacementMap) {
        Map<CharKey, char[]> newReplacementMap = null;
        // Returns null rather than an empty map when the input is null or empty; fastReplace
        // treats null as nothing to replace.
        if (replacementMap != null && replacementMap.size() != 0) {
            newReplacementMap = new HashMap<CharKey, char[]>();
            for (String keyStr : replacementMap.keySet()) {
                char[] chars = keyStr.toCharArray();
                newReplacementMap.put(new CharKey(chars, 0, chars.length - 1), replacementMap.get(keyStr).toCharArray());
            }
        }
        return newReplacementMap;
    }

    /**
     * Candidate substring of the input, with first..second as inclusive indexes.
     */
    private static class Keyword {
        private int first;
        private int second;

        private Keyword(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

}
