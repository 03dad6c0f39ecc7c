/*
 * Plain record of where a book was entered from, tied to a book id with an optional Long row id.
 * Every other value is a public String with a getter and setter, and the full constructor takes
 * all eight in field order.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 书籍来源（从哪个入口进入这本书），用于统计。
 */
public class BookSrcInfo {

    public Long id;
    public String bookId;
    public String bookSrcType;
    public String bookSrcId;
    public String bookSrcName;
    public String bookSrcDetailType;
    public String bookSrcExt;
    /**
     * The end time is kept as a string; nothing here parses or checks its format.
     */
    public String bookSrcEndTime;

    /**
     * Leaves every field null.
     */
    public BookSrcInfo() {
    }

    /**
     * Arguments follow the field order exactly; since all but id are Strings, swapping two of them
     * still compiles, so callers must match positions.
     */
    public BookSrcInfo(Long id, String bookId, String bookSrcType, String bookSrcId, String bookSrcName, String bookSrcDetailType, String bookSrcExt, String bookSrcEndTime) {
        this.id = id;
        this.bookId = bookId;
        this.bookSrcType = bookSrcType;
        this.bookSrcId = bookSrcId;
        this.bookSrcName = bookSrcName;
        this.bookSrcDetailType = bookSrcDetailType;
        this.bookSrcExt = bookSrcExt;
        this.bookSrcEndTime = bookSrcEndTime;
    }

    @Override
    public String toString() {
        // Leaves out id, so two rows differing only in id print the same; null fields print as the
        // text null inside the quotes.
        return "BookSrcInfo{" +
                "bookId='" + bookId + '\'' +
                ", bookSrcType='" + bookSrcType + '\'' +
                ", bookSrcId='" + bookSrcId + '\'' +
                ", bookSrcName='" + bookSrcName + '\'' +
                ", bookSrcDetailType='" + bookSrcDetailType + '\'' +
                ", bookSrcExt='" + bookSrcExt + '\'' +
                ", bookSrcEndTime='" + bookSrcEndTime + '\'' +
                '}';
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

    public String getBookSrcType() {
        return bookSrcType;
    }

    public void setBookSrcType(String bookSrcType) {
        this.bookSrcType = bookSrcType;
    }

    public String getBookSrcId() {
        return bookSrcId;
    }

    public void setBookSrcId(String bookSrcId) {
        this.bookSrcId = bookSrcId;
    }

    public String getBookSrcName() {
        return bookSrcName;
    }

    public void setBookSrcName(String bookSrcName) {
        this.bookSrcName = bookSrcName;
    }

    public String getBookSrcDetailType() {
        return bookSrcDetailType;
    }

    public void setBookSrcDetailType(String bookSrcDetailType) {
        this.bookSrcDetailType = bookSrcDetailType;
    }

    public String getBookSrcExt() {
        return bookSrcExt;
    }

    public void setBookSrcExt(String bookSrcExt) {
        this.bookSrcExt = bookSrcExt;
    }

    public String getBookSrcEndTime() {
        return bookSrcEndTime;
    }

    public void setBookSrcEndTime(String bookSrcEndTime) {
        this.bookSrcEndTime = bookSrcEndTime;
    }

}
