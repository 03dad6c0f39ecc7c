/*
 * Record of one chapter's search hits: the searched content, an offset given as globalOff, the
 * key, the chapter index and the list of match ranges.
 */
package com.alnedex.hmreader.app.biz.book.reading.bean;

import com.iflytek.lab.bean.Range;

import java.util.ArrayList;

/**
 * Description: 某个章节Chapter里的range数据{@link Range}列表
 * 因为章节Chapter长的原因，有些某些关键词会有多处匹配，此时这些匹配项应附着到某个章节下而不是分开论述
 */
public class TextGrepResultItem {
    public final String mContent;
    public final int mContentOffset;
    public final String mKey;
    public final int mChapterIndex;
    public final ArrayList<Range> mMatchRanges;

    /**
     * {@link TextGrepResultItem}统计的是一个Chapter的结果
     *
     * @param range 匹配的本地数据
     */
    public TextGrepResultItem(String content, int globalOff, String key, int chapter,
                              ArrayList<Range> range) {
        this.mContent = content;
        this.mContentOffset = globalOff;
        this.mKey = key;
        this.mChapterIndex = chapter;
        // The list is stored, not copied, so later edits by the caller show through mMatchRanges
        // and rangeSize.
        this.mMatchRanges = range;
    }

    /**
     * 匹配到的项目
     */
    public int rangeSize() {
        return mMatchRanges.size();
    }
}
