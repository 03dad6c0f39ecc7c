/*
 * An unchecked exception type whose only constructor is private.
 */
package com.alnedex.hmreader.app.rx;

/**
 * 一个HTTP请求错误
 *
 */
public class HttpRespError extends RuntimeException {

    private HttpRespError(){}
}
