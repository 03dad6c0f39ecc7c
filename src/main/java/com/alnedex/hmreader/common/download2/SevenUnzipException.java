/*
 * Checked exception that carries only a detail message to its caller.
 */
package com.alnedex.hmreader.common.download2;

public class SevenUnzipException extends Exception {

    public SevenUnzipException(String detailMessage) {
        super(detailMessage);
    }

}
