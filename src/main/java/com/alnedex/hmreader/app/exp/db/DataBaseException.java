package com.alnedex.hmreader.app.exp.db;

/**
 * File Name:    DataBaseException
 * Describe:     All data base exception extends this.
 */
public class DataBaseException extends RuntimeException {
    /**
     * Runtime base type for database failures, so callers are not forced to catch it.
     */
    public DataBaseException() {
        super();
    }

    public DataBaseException(String detailMessage) {
        super(detailMessage);
    }

    public DataBaseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
