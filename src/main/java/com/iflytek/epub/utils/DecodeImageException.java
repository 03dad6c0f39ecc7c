/*
 * Unchecked exception that DefaultImageDecoder wraps around any failure caught in decodeImage
 * before passing it to the error reporter.
 */
package com.iflytek.epub.utils;

public class DecodeImageException extends RuntimeException {

    public DecodeImageException() {
        super();
    }

    public DecodeImageException(String detailMessage) {
        super(detailMessage);
    }

    public DecodeImageException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DecodeImageException(Throwable throwable) {
        super(throwable);
    }
}
