/*
 * Holds a reading position in public fields and serves IBookProgress by mapping its last-read
 * chapter index and offset onto chapterIndex and chapterOffset. initProgress builds a fresh
 * BookProgress from any book, and isValid rests on getInvalidType, which checks only the book id
 * and the sign of the offset.
 */
package com.alnedex.hmreader.app.bean;

import com.iflytek.lab.util.StringUtils;

/**
 * 一本书读到或听到的位置：章节序号、章内偏移、阅读方式与时间。
 */
public class BookProgress implements IBookProgress {

    public Long id;
    public String bookId;
    public int chapterIndex;
    public int chapterOffset;
    public int readType;
    public long lastReadTime;
    public String url;

    public BookProgress() {
    }

    public BookProgress(String bookId, int chapterIndex, int chapterOffset, int readType, long lastReadTime) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterOffset = chapterOffset;
        this.readType = readType;
        this.lastReadTime = lastReadTime;
    }

    /**
     * The book's own progress, or the start of its first chapter when it has none.
     */
    public static BookProgress initProgress(IBook book) {
        // book must not be null; the result is a new object holding copied values, so changing it
        // does not touch the book's own progress.
        IBookProgress progress = book.getProgress();
        if (progress == null) {
            // url stays null here and in the copy below, since neither constructor sets it.
            return new BookProgress(book.getBookId(), 1, 0, Book.BOOK_READ_TYPE_READ, 0);
        }
        return new BookProgress(book.getBookId(), progress.getLastReadChapterIndex(),
                progress.getLastReadChapterOffset(), progress.getReadType(), progress.getLastReadTime());
    }

    public boolean isValid() {
        return getInvalidType() == 0;
    }

    /**
     * 0 valid, 1 no book id, 2 negative offset.
     */
    public int getInvalidType() {
        // Book id is checked first, so a row with a blank id and offset -5 reports 1, not 2;
        // chapter index is never checked, so 0 or a negative index still counts as valid.
        if (StringUtils.isBlank(bookId)) {
            return 1;
        }
        if (chapterOffset < 0) {
            return 2;
        }
        return 0;
    }

    /**
     * These IBookProgress accessors read and write the same fields as getChapterIndex and
     * getChapterOffset below.
     */
    @Override
    public int getLastReadChapterIndex() {
        return chapterIndex;
    }

    @Override
    public void setLastReadChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    @Override
    public int getLastReadChapterOffset() {
        return chapterOffset;
    }

    @Override
    public void setLastReadChapterOffset(int chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    @Override
    public String toString() {
        // Prints url but not id.
        return "BookProgress{bookId='" + bookId + "', chapterIndex=" + chapterIndex + ", chapterOffset=" + chapterOffset
                + ", readType=" + readType + ", lastReadTime=" + lastReadTime + ", url='" + url + "'}";
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    public void setChapterOffset(int chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
