package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * Where reading or listening of a book stopped.
 */
public interface IBookProgress extends Serializable {

    String getBookId();

    int getLastReadChapterIndex();

    void setLastReadChapterIndex(int chapterIndex);

    /**
     * Only has meaning together with getLastReadChapterIndex, so set the two together.
     */
    int getLastReadChapterOffset();

    void setLastReadChapterOffset(int chapterOffset);

    int getReadType();

    long getLastReadTime();

    /**
     * The page being read, for books read from web pages; null for others.
     */
    String getUrl();
}
