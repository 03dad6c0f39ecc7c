/*
 * Checked exception that carries only a detail message, for a failed MD5 check.
 */
package com.alnedex.hmreader.common.download2;

public class MD5CheckException extends Exception {

    public MD5CheckException(String detailMessage) {
        super(detailMessage);
    }

}
