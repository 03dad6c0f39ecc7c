/*
 * Finds sentence boundaries in a string and returns them as Range start/end pairs. cutString trims
 * a given window so it begins after the nearest break character and, where possible, ends just
 * after one in its second half, treating commas as breaks; findSentence locates the sentence
 * around one index within 150 characters on each side, using sentence-ending characters only.
 */
package com.iflytek.lab.util;

import com.iflytek.lab.bean.Range;

public class StringCutter {

    /**
     * 一句话的最大长度
     */
    private static final int LENGTH_ONE_SENTENCE = -1;
    /**
     * 分句的字符
     */
    public static final String SENTENCE_BREAKER = "!！.。?？…\n\r";
    /**
     * SENTENCE_BREAKER plus commas; cutString splits on this finer set.
     */
    public static final String SENTENCE_BREAKER2 = "!！.。?？…\n\r，,";
    /**
     * 左引号
     */
    private static final char LEFT_QUOTE = '“';
    /**
     * 右引号
     */
    private static final char RIGHT_QUOTE = '”';

    public static Range cutString(String sentence, int wordIdx, int lo, int hi) {
        if (sentence != null) {
            int min = Math.min(wordIdx, lo);
            if (min < sentence.length() && min >= 0) {
                // hi 不超过字符串长度
                hi = hi > sentence.length() ? sentence.length() : hi;
                // 区间为空
                if (lo >= hi) {
                    return null;
                }
                // 从 lo 向左到 wordIdx 查找分句字符
                int startIndex = lo;
                boolean flag = false;
                // The left search runs only when wordIdx is before lo, from lo down to wordIdx
                // inclusive, so a break at lo itself moves the start past lo.
                if (wordIdx < lo) {
                    for (int index = lo; index >= wordIdx; index--) {
                        if (StringUtils.containsChar(SENTENCE_BREAKER2, sentence.charAt(index))) {
                            startIndex = index + 1;
                            flag = true;
                            break;
                        }
                    }
                }
                if (!flag) {
                    startIndex = lo;
                }
                // 起点已到达 hi 时直接返回
                if (startIndex >= hi) {
                    return new Range(lo, hi);
                }
                // 跳过起点处连续的分句字符
                char c = sentence.charAt(startIndex);
                // A run of break characters at the start is skipped; if it reaches hi, the
                // original window is returned unchanged.
                while (StringUtils.containsChar(SENTENCE_BREAKER2, c)) {
                    if (startIndex >= hi)
                        break;
                    else {
                        startIndex++;
                        if (startIndex < hi) {
                            c = sentence.charAt(startIndex);
                        }
                    }
                }
                if (startIndex >= hi) {
                    Range range = new Range(lo, hi);
                    if (range.isEmpty()) {
                        throw new RuntimeException("算法错误");
                    }
                    return range;
                }
                // The end is pulled back only to a break after the midpoint. For "ab,cdef.g" with
                // wordIdx 0, lo 4, hi 9: the left search stops at the comma, giving start 3; the
                // midpoint is 6, the right search finds '.' at 7, so the result is Range(3, 8),
                // "cdef.".
                int midIndex = NumberUtils.avg(startIndex, hi);
                // 在后半段从右向左寻找分句字符
                int count = hi;
                boolean isSentence = false;
                while (count > midIndex) {
                    c = sentence.charAt(count - 1);
                    if (StringUtils.containsChar(SENTENCE_BREAKER2, c)) {
                        isSentence = true;
                        break;
                    }
                    count--;
                }
                if (isSentence) {
                    hi = count;
                }
                Range ret = new Range(startIndex, hi);
                if (ret.isEmpty()) {
                    throw new RuntimeException("算法错误");
                }
                return ret;
            }
        }
        return null;
    }

    /**
     * 查找 wordIdx 所在的句子，分隔符属于该句子
     */
    public static Range findSentence(String text, int wordIdx) {
        Range ret = null;
        if (text != null) {
            try {
                int len = text.length();
                if (wordIdx < len && wordIdx >= 0) {
                    // The left search is limited to 150 characters before wordIdx; if it finds
                    // neither a break nor the string start, the sentence starts at wordIdx itself.
                    int lo = Math.max(0, wordIdx - 150);
                    // 方法：找离wordIdx最近的一个包含“句号、感叹号、问号、省略号、换行符”（称分隔符）的索引
                    // 先从wordIdx向左搜索，搜索到字符串开头时以开头为起点
                    // 之后从wordIdx向右搜索，包含分隔符
                    boolean b1 = false;
                    // 首先找左侧索引
                    int startIdx = wordIdx;
                    if(lo < wordIdx){
                        for(int idx = wordIdx - 1; idx >= lo; idx--){
                            if(StringUtils.containsChar(SENTENCE_BREAKER, text.charAt(idx))){
                                b1 = true;
                                startIdx = idx + 1; // 分隔符也是当前句子的内容
                                break;
                            }
                            if(idx == 0){
                                b1 = true;
                                startIdx = 0;
                                break;
                            }
                        }

                    }
                    startIdx = b1 ? startIdx : wordIdx;

                    // 之后找右侧索引
                    int hi = Math.min(wordIdx + 150, len);
                    int endIdx = hi;
                    // The right search starts at wordIdx, so a break at wordIdx ends the sentence
                    // there; with none in range, the end is the 150-character limit or the string
                    // end. For "Hi. Yes!" and wordIdx 5, the searches stop at '.' (2) and '!' (7),
                    // giving Range(3, 8), " Yes!" with its leading space.
                    for(int idx = wordIdx; idx < hi; idx++){
                        if(StringUtils.containsChar(SENTENCE_BREAKER, text.charAt(idx))){
                            endIdx = idx + 1; // 分隔符也是当前句子的内容
                            break;
                        } else if (idx == hi - 1) {
                            endIdx = idx + 1;
                            break;
                        }
                    }

                    ret = new Range(startIdx, endIdx);
                }
            } catch (Exception e){
                throw new RuntimeException("算法错误2");
            }
        }
        return ret;
    }

}
