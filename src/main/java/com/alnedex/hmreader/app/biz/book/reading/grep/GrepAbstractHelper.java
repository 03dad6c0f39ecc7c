/*
 * Turns text search results into short display snippets. buildAbstractsForItem walks an item's
 * match ranges, asks buildAbstract for a window of about 40 characters around one match, and folds
 * later matches starting inside that window into the same snippet. Match ranges are absolute; they
 * are shifted by mContentOffset into mContent before substring work and shifted back for the
 * ranges stored on each TextGrepAbstractItem.
 */
package com.alnedex.hmreader.app.biz.book.reading.grep;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.reading.bean.TextGrepAbstractItem;
import com.alnedex.hmreader.app.biz.book.reading.bean.TextGrepResultItem;

import java.util.ArrayList;
import java.util.List;

public class GrepAbstractHelper {

    /**
     * Returns null for a null or empty input, otherwise all items' snippets in input order; the
     * elapsed time is logged in finally even when null is returned.
     */
    public static List<TextGrepAbstractItem> buildAbstracts(List<TextGrepResultItem> resultItems){
        long s = System.currentTimeMillis();
        try{
            if (ListUtils.isEmpty(resultItems)) {
                return null;
            }
            List<TextGrepAbstractItem> abstractItems = new ArrayList<>();
            for (TextGrepResultItem textGrepResultItem : resultItems) {
                List<TextGrepAbstractItem> textGrepAbstractItems = buildAbstractsForItem(textGrepResultItem);
                if (ListUtils.isNotEmpty(textGrepAbstractItems)) {
                    abstractItems.addAll(textGrepAbstractItems);
                }
            }
            return abstractItems;
        }finally {
            Logging.d("GrepAbstractHelper", "buildTextGrepAbstracts耗时：" + (System.currentTimeMillis() - s));
        }
    }

    public static List<TextGrepAbstractItem> buildAbstractsForItem(TextGrepResultItem resultItem){
        if (resultItem == null || ListUtils.isEmpty(resultItem.mMatchRanges)) {
            return null;
        }

        Range range = new Range(0, 0);
        int rangeSize = resultItem.mMatchRanges.size();
        List<TextGrepAbstractItem> abstractItems = new ArrayList<>();
        for (int i = 0; i < rangeSize; ) {
            Range mr = new Range(resultItem.mMatchRanges.get(i)).subOffset(resultItem.mContentOffset);
            int ps = i == 0 ? 0 : resultItem.mMatchRanges.get(i - 1).end - 1;
            int pl = mr.end + 100;
            String absStr = buildAbstract(resultItem.mContent, resultItem, i, range);
            int nexti = i;
            int ne = mr.end;
            // 跳过已被本条摘要覆盖的匹配项，nexti 指向第一个未覆盖的匹配项
            for (int j = i + 1; j < rangeSize; j++) {
                Range r = new Range(resultItem.mMatchRanges.get(j)).subOffset(resultItem.mContentOffset);
                if (r.start >= range.end) {
                    nexti = j;
                    break;
                } else {
                    ne = r.end;
                }
            }
            // When no later match starts at or past the window end, including when i is the last
            // match, nexti stays at i and falls back to i + 1 so the loop always advances.
            if (nexti <= i) {
                nexti = i + 1;
            }
            // Example: offset 1000, matches [1010,1012), [1020,1023), [1080,1082) and window
            // [0,40): the second match starts at 20 < 40 so ne becomes 23, the third starts at 80
            // and ends the scan; innerRange is [1000,1023), treeRange [0,2), and the next snippet
            // starts at match 2.
            Range innerRange = new Range(range.start, ne).plusOffset(resultItem.mContentOffset);
            Range treeRange = new Range(i, nexti);
            abstractItems.add(new TextGrepAbstractItem(absStr, resultItem, treeRange, innerRange));
            i = nexti;
        }

        return abstractItems;
    }

    /**
     * 截取匹配位置附近的摘要文本（尽量以句号或换行为界），截取区间写入 range
     */
    private static String buildAbstract(String texts, TextGrepResultItem resultItem, int index, Range range) {
        if (StringUtils.isBlank(texts)) {
            return null;
        }
        int textLength = texts.length();
        Range r = new Range(resultItem.mMatchRanges.get(index)).subOffset(resultItem.mContentOffset);
        int ns = r.start;
        int ne = r.end;
        int tmpN = ns + 40;
        if (tmpN > textLength) {
            tmpN = textLength;
        }
        boolean snb = false , seb = false;
        char teCh = texts.charAt(ne-1);
        Logging.d("djtang", "start = " + ns + ", end = " + ne);
        // Unless the match already ends on "。", "\r" or "\n", ne is pushed forward to just past
        // the next such terminator, at most to ns + 40 or the text end.
        if (!StringUtils.containsChar("。\r\n", teCh)) {
            for (int i = ne; i < tmpN; i++) {
                char ch = texts.charAt(i);
                ne = i + 1;
                if (StringUtils.containsChar("。\r\n", ch)) {
                    break;
                }
            }
            Logging.d("djtang", "start = " + ns + ", end = " + ne);
        }

        // If later matches lie wholly inside that extension, ne is pulled back to the end of the
        // last one; the scan stops at the first match crossing or past ne.
        Range minRange = null;
        for (int i = index + 1; i < resultItem.rangeSize(); i++) {
            Range r1 = new Range(resultItem.mMatchRanges.get(i)).subOffset(resultItem.mContentOffset);
            if (r1.start >= ne) {
                break;
            }
            if (r1.end <= ne) {
                minRange = r1;
            } else {
                break;
            }
        }
        if (minRange != null) {
            ne = minRange.end;
            Logging.d("djtang", "start = " + ns + ", end = " + ne);
        }

        // span is the room left in the 40-character width, capped at 20 per side, and bounds both
        // boundary scans.
        int span = 40 - (ne - ns);
        int max_span = 20;
        span = Math.min(span, max_span);
        int startLimit = ns - span;
        startLimit = startLimit < 0 ? 0 : startLimit;
        int endLimit = ne + span;
        endLimit = endLimit > textLength ? textLength : endLimit;
        // bf counts characters back to the previous terminator (minus one when one is hit) and af
        // counts forward to the next (0 if ne already follows one); the smaller count picks the
        // nearer sentence boundary.
        int bf = 0, af = 0;
        int start = ns;
        for (int i = start; i > startLimit; i--) {
            char ch = texts.charAt(i - 1);
            if (StringUtils.containsChar("。\r\n", ch)) {
                bf--;
                break;
            }
            bf++;
            start = i - 1;
        }
        int end = ne;
        if (!StringUtils.containsChar("。\r\n", texts.charAt(ne-1))) {
            for (int i = end; i < endLimit; i++) {
                af++;
                end = i + 1;
                char ch = texts.charAt(i);
                if (StringUtils.containsChar("。\r\n", ch)) {
                    break;
                }
            }
        }
        Logging.d("djtang", "backwardStep = " + bf + ", forwardStep = " + af);
        // Start boundary is nearer: start stays where the backward scan left it, and end is
        // re-extended no further than 40 characters past start.
        if (bf < af) {
            end = ne;
            endLimit = Math.min(start + 40, endLimit);
            endLimit = endLimit > textLength ? textLength : endLimit;
            snb = true;
            for (int i = end; i < endLimit; i++) {
                end = i + 1;
                if (StringUtils.containsChar("。\r\n", texts.charAt(i))) {
                    seb = true;
                    break;
                }
            }
            Logging.d("djtang", "start = " + start + ", end = " + end);
            ns = start;
            ne = end;
        } else if (bf > af) {
            startLimit = Math.max(end - 40, startLimit);
            boolean isFindStart = false;
            for (int i = ns; i > startLimit; i--) {
                if (StringUtils.containsChar("。\r\n", texts.charAt(i - 1))) {
                    isFindStart = true;
                    snb = true;
                    start = i + 1;
                    break;
                }
            }
            if (!isFindStart) {
                start = Math.min(ns, startLimit);
            }
            seb = true;
            Logging.d("djtang", "start = " + start + ", end = " + end);
            ns = start;
            ne = end;
        } else {
            span = (40 - (ne - ns)) / 2;
            start = ns - span;
            if (start < 0) {
                start = 0;
            }
            end = ne + span;
            if (end > textLength) {
                end = textLength;
            }
            Logging.d("djtang", "start = " + start + ", end = " + end);
            ns = start;
            ne = end;
        }
        if (ne-ns>40) {
            Logging.e("djtang", "start = " + ns + ", end = " + ne);
        }
        range.setStart(ns).setEnd(ne);
        StringBuilder sb = new StringBuilder();
        String result = texts.substring(ns, ne);
        // Only an end that is neither marked as a sentence boundary (snb, seb) nor the text edge
        // gets "...", and the text between is trimmed.
        if (!snb && ns > 0) {
            sb.append("...");
        }
        sb.append(result.trim());
        if (!seb && ne < textLength) {
            sb.append("...");
        }

        return sb.toString();
    }

}
