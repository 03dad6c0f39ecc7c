/*
 * Plain data holder for one bookmark: eight public fields, a no-argument constructor, an
 * all-fields constructor and a getter and setter for each field. Because the fields are public, a
 * getter or setter and direct field access read and write the same value. Nothing here checks a
 * field or derives one from another.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 书签：书中一章里的一个位置，连同章名、该章总长与摘录文字。
 */
public class Bookmark {

    /**
     * A boxed Long, so unlike the primitive fields it can be null, and the no-argument constructor
     * leaves it null.
     */
    public Long id;
    public String bookId;
    public int chapterIndex;
    public String chapterName;
    /**
     * Kept exactly as given. No setter compares offset with total, so callers must keep the two
     * consistent.
     */
    public int offset;
    public int total;
    public String label;
    public long addTime;

    public Bookmark() {
    }

    /**
     * Takes the values in field declaration order. chapterIndex, offset and total are neighbouring
     * ints, so arguments passed in the wrong order still compile.
     */
    public Bookmark(Long id, String bookId, int chapterIndex, String chapterName, int offset, int total, String label, long addTime) {
        this.id = id;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.offset = offset;
        this.total = total;
        this.label = label;
        this.addTime = addTime;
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

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

}
