package com.alnedex.hmreader.app.bean;

/**
 * 书架上一本书待同步到服务器的操作（"ADD" 或 "UPDATE"）。
 */
public class BookOperation {

    public Long id;
    public String bookId;
    public String type;

    public BookOperation() {
    }

    public BookOperation(Long id, String bookId, String type) {
        this.id = id;
        this.bookId = bookId;
        this.type = type;
    }

    public BookOperation(String bookId, String type) {
        this.bookId = bookId;
        this.type = type;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
