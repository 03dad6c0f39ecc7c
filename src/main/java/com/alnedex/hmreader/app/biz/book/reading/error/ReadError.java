package com.alnedex.hmreader.app.biz.book.reading.error;

import com.alnedex.hmreader.app.biz.book.domain.ErrorType;

/**
 * Public mutable holder; fatal marks the error as fatal.
 */
public class ReadError {

    public ErrorType errorType;
    public boolean fatal;

    public ReadError(ErrorType errorType, boolean fatal) {
        this.errorType = errorType;
        this.fatal = fatal;
    }
}
