/*
 * Holds timed items that tie audio playback times to chapter text, plus static lookups over them.
 * Items can be filtered to one chapter, searched by playback time with a binary search, or matched
 * to a character position in the chapter content. Position matching works either by searching each
 * item's text in the content or by scaling its start and end ratios by the content length. The
 * lookups share no state; each works only on the list or object passed to it.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.IChapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Keep
public class AudioLrc {

    /**
     * Items in list order; binarySearchLrcIndex requires them sorted by time with spans that do
     * not overlap.
     */
    public List<LrcItem> lrcItemList = new ArrayList<>();

    public int toChapterIndex;

    public int fromChapterIndex;

    /**
     * One timed item: an inclusive time span, a start and end ratio within its chapter, the
     * chapter id and its text.
     */
    public static class LrcItem {
        /**
         * 开始播放时间
         */
        protected int startTime;
        /**
         * 结束播放时间
         */
        protected int endTime;

        /**
         * 该章节开始的句子（相对于该章节的起始位置）
         */
        protected float startRatio;

        /**
         * 该章节的结束句子（相对于该章节的起始位置）
         */
        protected float endRatio;

        /**
         * 相对整本书的章节编号
         */
        protected int chapterId;

        protected String text;

        protected String remark = "";

        /**
         * 上次查找本item的索引
         */
        private int lastIndex = -1;

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public int getChapterId() {
            return chapterId;
        }

        /**
         * Null text comes back as an empty string, so callers can search with it without a null
         * check.
         */
        public String getText() {
            return text == null ? "" : text;
        }
    }

    /**
     * Keeps non-null items whose chapterId equals the given id. Returns null, not an empty list,
     * when the object or its list is null or empty.
     */
    public static List<LrcItem> filterByChapterId(AudioLrc audioLrc, final int chapterId) {
        if (audioLrc == null || ListUtils.isEmpty(audioLrc.lrcItemList)) {
            return null;
        }
        List<LrcItem> lrcItemList = ListUtils.filter(audioLrc.lrcItemList, new ListUtils.Check<LrcItem>() {
            @Override
            public boolean check(LrcItem lrcItem, int index) {
                return matchesChapter(lrcItem, index);
            }

            public boolean matchesChapter(LrcItem lrcItem, int index) {
                return lrcItem != null && chapterId == lrcItem.chapterId;
            }
        });
        return lrcItemList;
    }

    /**
     * Scans in list order and returns the first non-null item whose chapter id is strictly greater
     * than recentChapterId, or null if there is none. With chapters 3, 3, 5, 6 and recentChapterId
     * 3, it returns the first chapter-5 item.
     */
    public static LrcItem findFirstItemByNextChapterIndex(List<LrcItem> lrcItemList, int recentChapterId) {
        if (!ListUtils.isEmpty(lrcItemList)) {
            for (LrcItem lrcItem : lrcItemList) {
                if (lrcItem == null) {
                    continue;
                }
                if (lrcItem.getChapterId() > recentChapterId) {
                    return lrcItem;
                }
            }
        }
        return null;
    }

    /**
     * 二分查找法
     */
    public static int binarySearchLrcIndex(int position, AudioLrc audioLrc) {
        // Returns the index of the item whose inclusive startTime to endTime span contains
        // position, or -1 when none does or audioLrc is null; lrcItemList must be non-null and
        // time-sorted. Example: spans 0-999, 1000-1999 and 2000-2999 with position 1500 give mid
        // 1, where 1500 falls inside the span, so it returns 1.
        if (audioLrc == null) return -1;
        int lo = 0;
        int hi = audioLrc.lrcItemList.size() - 1;
        while (lo <= hi) {
            // The unsigned shift gives the right midpoint even if lo + hi exceeds the int range.
            int mid = (lo + hi) >>> 1;
            LrcItem item = audioLrc.lrcItemList.get(mid);
            if (position < item.getStartTime()) {
                hi = mid - 1;
            } else if (position > item.getEndTime()) {
                lo = mid + 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /**
     * 从文字内容中查找与该时刻匹配章节文字内容
     */
    @Deprecated
    public static LrcItem findNearestItem(List<LrcItem> lrcItems, TextChapter sampleChapter, int position) {
        // Each item's text is searched from the start of the content. Among items found at or
        // before position, it picks the one whose first occurrence is closest. A repeated sentence
        // therefore always matches its first occurrence, and on a tie the strict comparison keeps
        // the earlier item.
        if (ListUtils.isEmpty(lrcItems) || sampleChapter == null) return null;
        String sampleChapterText = sampleChapter.content();
        if (StringUtils.isBlank(sampleChapterText)) return null;
        LrcItem nearestItem = null;
        int minDistance = Integer.MAX_VALUE;
        for (LrcItem lrcItem : lrcItems) {
            String contentText = lrcItem.getText();
            if (StringUtils.isBlank(contentText)) continue;
            int pos = sampleChapterText.indexOf(contentText);
            if (pos < 0) continue;
            if (pos > position) continue;
            if (position - pos < minDistance) {
                nearestItem = lrcItem;
                minDistance = position - pos;
            }
        }
        return nearestItem;
    }

    /**
     * Turns each item's ratios into character offsets by multiplying them by the content length.
     * Returns the first item whose half-open from-to range contains position. For 1000 characters,
     * ratios 0.2 and 0.35 give 200 to 350, so position 300 matches and 350 does not.
     */
    public static LrcItem findNearestItemUsingFrom(List<LrcItem> lrcItems, IChapter sampleChapter, int position) {
        if (ListUtils.isEmpty(lrcItems) || sampleChapter == null) return null;
        String sampleChapterText = sampleChapter.getContent();
        if (StringUtils.isBlank(sampleChapterText)) return null;
        int chapterLength = sampleChapterText.length();
        for (LrcItem lrcItem : lrcItems) {
            if (lrcItem == null) {
                continue;
            }
            float stringFrom = lrcItem.startRatio * chapterLength;
            float stringTo = lrcItem.endRatio * chapterLength;
            if (stringFrom <= position && stringTo > position) {
                return lrcItem;
            }
        }
        return null;
    }

    /**
     * Walks items in reading order and returns the last item whose match starts at or before
     * position, or null.
     */
    public static LrcItem findNearestItem2(List<LrcItem> lrcItems, IChapter sampleChapter, int position) {
        if (ListUtils.isEmpty(lrcItems) || sampleChapter == null) {
            return null;
        }
        String content = sampleChapter.getContent();
        if (StringUtils.isBlank(content)) {
            return null;
        }
        LrcItem minMatchLrcItem = null;
        int minMatchIndex = 0;
        for (LrcItem lrcItem : lrcItems) {
            String lrcText = lrcItem.getText();
            if (StringUtils.isBlank(lrcText)) {
                continue;
            }
            // The search starts after the previous match, so items must come in reading order; an
            // item not found is skipped without moving the start.
            int matchIndex = content.indexOf(lrcText, minMatchIndex);
            if (matchIndex < 0) {
                continue;
            }
            // The first match past position ends the walk, because later items can only match
            // further along.
            if (matchIndex > position) {
                break;
            }
            minMatchLrcItem = lrcItem;
            // For a 10-character text found at 40, the next search begins at 50, so one passage is
            // not matched twice.
            minMatchIndex = matchIndex + lrcText.length();
        }
        return minMatchLrcItem;
    }
}
