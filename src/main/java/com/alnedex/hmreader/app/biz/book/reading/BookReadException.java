/*
 * Checked exception for book-reading failures that carries only a message.
 */
package com.alnedex.hmreader.app.biz.book.reading;

public class BookReadException extends Exception {

    public BookReadException(String msg) {
        super(msg);
    }
}
