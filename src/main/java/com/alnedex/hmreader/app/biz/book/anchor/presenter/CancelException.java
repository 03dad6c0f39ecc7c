/*
 * Unchecked marker exception; download failures of this type reach callbacks unwrapped.
 */
package com.alnedex.hmreader.app.biz.book.anchor.presenter;

public class CancelException extends RuntimeException {

}
