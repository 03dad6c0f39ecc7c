/*
 * Unchecked database exception for a failed update of a book's reading progress; its three
 * constructors pass straight through to DataBaseException.
 */
package com.alnedex.hmreader.app.exp.db;

/**
 * File Name:    UpdateBookProgressException
 * Describe:     更新阅读记录失败.
 */
public class UpdateBookProgressException extends DataBaseException {
    public UpdateBookProgressException(String detailMessage) {
        super(detailMessage);
    }

    public UpdateBookProgressException() {
        super();
    }

    public UpdateBookProgressException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
