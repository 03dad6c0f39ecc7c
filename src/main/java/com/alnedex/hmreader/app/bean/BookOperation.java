/*
 * Plain holder of one pending shelf sync row, with public fields and matching accessors.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 书架上一本书待同步到服务器的操作（"ADD" 或 "UPDATE"）。
 */
public class BookOperation {

    public Long id;
    public String bookId;
    public String operation;

    public BookOperation() {
    }

    /**
     * Sets the row id too; the two-argument form below leaves id null.
     */
    public BookOperation(Long id, String bookId, String operation) {
        this.id = id;
        this.bookId = bookId;
        this.operation = operation;
    }

    public BookOperation(String bookId, String operation) {
        this.bookId = bookId;
        this.operation = operation;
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

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

}
