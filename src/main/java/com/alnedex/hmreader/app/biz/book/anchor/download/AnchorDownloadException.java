/*
 * Checked exception with a message only, used to report failed anchor and common package
 * downloads.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download;

public class AnchorDownloadException extends Exception {

    public AnchorDownloadException(String msg) {
        super(msg);
    }

}
