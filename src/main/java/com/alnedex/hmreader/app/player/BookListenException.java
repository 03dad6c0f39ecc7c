/*
 * Checked exception that only carries a detail message up to Exception.
 */
package com.alnedex.hmreader.app.player;

/**
 * 听书错误
 *
 */
public class BookListenException extends Exception {

    public BookListenException(String detailMessage) {
        super(detailMessage);

    }
}
