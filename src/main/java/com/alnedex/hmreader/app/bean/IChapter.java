package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * The text of one chapter with the catalog entry it belongs to.
 */
public interface IChapter<T extends ICatalogItem> extends Serializable {

    String getBookId();

    void setBookId(String bookId);

    /**
     * The catalog entry this text belongs to, of the same item type as the book's catalog.
     */
    T getChapterInfo();

    void setChapterInfo(T chapterInfo);

    String getContent();
}
