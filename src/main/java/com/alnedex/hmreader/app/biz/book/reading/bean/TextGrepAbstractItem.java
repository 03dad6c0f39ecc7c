/*
 * A snippet of text around one or more matches inside a TextGrepResultItem. It keeps a back
 * reference to that item and copies the item's chapter index. It also stores a range of positions
 * in the item's match list and a range in the content.
 */
package com.alnedex.hmreader.app.biz.book.reading.bean;

import com.iflytek.lab.bean.Range;

/**
 * Description : 对{@link TextGrepResultItem }的某个{@link Range}的摘要
 * 即属于章节{@link #mChapterIndex}的摘要内容{@link #mContent}
 */
public class TextGrepAbstractItem {
    public final String mContent;
    public final int mChapterIndex;
    public final TextGrepResultItem mResultItem;
    public final Range mRangeIndex;
    public final Range mRange;

    /**
     * 某个章节的某个匹配项的邻近摘要
     *
     * @param content     摘要内容
     * @param resultItem  指向本条结果
     * @param rangeIndex  若要获取本条摘要所属的rangeIndex,请参考{@link #firstMatchItem()}
     * @param rangeInItem 所属章节的某个Range
     */
    public TextGrepAbstractItem(String content, TextGrepResultItem resultItem,
                                Range rangeIndex, Range rangeInItem) {
        this.mContent = content;
        this.mResultItem = resultItem;
        // The chapter index is read from resultItem, so a null resultItem throws
        // NullPointerException here.
        this.mChapterIndex = mResultItem.mChapterIndex;
        this.mRangeIndex = rangeIndex;
        this.mRange = rangeInItem;
    }

    /**
     * 反查本条摘要合并项的第一项
     */
    public Range firstMatchItem() {
        // mRangeIndex.start is a position in mMatchRanges. For example, a rangeIndex starting at 2
        // returns the third match range.
        int matchIndex = mRangeIndex.start;
        return mResultItem.mMatchRanges.get(matchIndex);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(mContent);
        builder.append("\n").append(mRange.toString());
        return builder.toString();
    }
}
