/*
 * Unchecked exception for web book loading and parsing failures. Static factories build a message
 * from the URL and return the exception without logging it.
 */
package com.alnedex.hmreader.app.exp.webbook;

import com.alnedex.hmreader.app.rx.ResultDto;

public class WebBookException extends RuntimeException {
    public static WebBookException noNextChapterUrlError(String nextChapterUrl) {
        String message = "没有下一章的url，目前的url是：" + nextChapterUrl;
        return new WebBookException(message);
    }

    /**
     * resultDto must be non-null; its httpCode always goes into the message, and its exp becomes
     * the cause only when present.
     */
    public static WebBookException httpLoadError(String url, ResultDto<String> resultDto) {
        String message = "http加载网页出错：" + url + ", httpcode=" + resultDto.httpCode;
        if (resultDto.exp != null) {
            return new WebBookException(message, resultDto.exp);
        } else {
            return new WebBookException(message);
        }
    }

    public static WebBookException noPrevChapterUrlError(String url) {
        String msg = "加载下一章的网页中，没有上一章的url：" + url;
        return new WebBookException(msg);
    }

    /**
     * The parse failure t is always kept as the cause.
     */
    public static WebBookException parseError(String url, Throwable t) {
        String message = "解析网页异常：" + url;
        return new WebBookException(message, t);
    }

    public WebBookException() {
        super();
    }

    public WebBookException(String detailMessage) {
        super(detailMessage);
    }

    public WebBookException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
