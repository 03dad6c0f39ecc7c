/*
 * Holds a password for an EPub book, keyed by book id. Its type says whether the entry covers some
 * EPub books or all of them, and DaoSession stores it through EPubPasswordDao.
 */
package com.alnedex.hmreader.app.bean;

/**
 * Epub书籍的密码表
 */
public class EPubPassword {

    public static final int PART_EPUB_BOOK = 0;//部分epub书籍
    public static final int ALL_EPUB_BOOK = 1;//所有epub书籍

    public Long dbId;

    public String bookId;

    public String password;

    /**
     * Holds PART_EPUB_BOOK (0) or ALL_EPUB_BOOK (1); constructors that take no type leave it at 0,
     * which is PART_EPUB_BOOK.
     */
    public int type;

    public EPubPassword(String bookId) {
        this.bookId = bookId;
    }

    public EPubPassword(String bookId, String password) {
        this.bookId = bookId;
        this.password = password;
    }

    public EPubPassword(String bookId, String password, int type) {
        this.bookId = bookId;
        this.password = password;
        this.type = type;
    }

    /**
     * Only this constructor and setDbId set dbId; the other constructors leave it null.
     */
    public EPubPassword(Long dbId, String bookId, String password,
                        int type) {
        this.dbId = dbId;
        this.bookId = bookId;
        this.password = password;
        this.type = type;
    }

    public EPubPassword() {
    }

    /**
     * Builds the text from all four fields, printing dbId as null when it is unset.
     */
    @Override
    public String toString() {
        return "EPubPassword{" +
                "dbId=" + dbId +
                ", bookId='" + bookId + '\'' +
                ", password='" + password + '\'' +
                ", type=" + type +
                '}';
    }

    public Long getDbId() {
        return this.dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
