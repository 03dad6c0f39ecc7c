/*
 * Serializable record of a chapter order. The book and chapter ids default to empty strings, the
 * order type defaults to "0", and the record also keeps the ordered chapter count and the related
 * text chapter.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

import java.io.Serializable;

@Keep
public class OrderChapterInfo implements Serializable{

    public String bookId = "";
    public String chapterId = "";
    /**
     * 订章数
     */
    public int orderedChapters;
    public String orderType = "0";

    /**
     * Marked transient, so Java serialization skips it and a deserialized copy has a null
     * textChapter.
     */
    public transient TextChapter textChapter;

    @Override
    public String toString() {
        return "OrderChapterInfo{"
                + "bookId='" + bookId + '\''
                + ", chapterId='" + chapterId + '\''
                + ", orderedChapters=" + orderedChapters
                + ", orderType='" + orderType + '\''
                + ", textChapter=" + textChapter
                + '}';
    }
}
