package com.alnedex.hmreader.app.biz.book.reading.error;

import com.alnedex.hmreader.app.biz.book.domain.ErrorType;

/**
 * Public mutable holder; checked marks the error type as ticked by the user.
 */
public class ReadError {

    public ErrorType errorType;
    public boolean checked;

    public ReadError(ErrorType errorType, boolean checked) {
        this.errorType = errorType;
        this.checked = checked;
    }
}
