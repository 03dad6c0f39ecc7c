/*
 * A plain bean for one SDK response: setters fill it and getters read it, with no checks between
 * the fields. T is the type the body was parsed into.
 */
package com.iflytek.drip.driphttpsdk.response;

import com.iflytek.drip.driphttpsdk.data.NameValuePair;

import java.util.ArrayList;

/** What came back for a request: status, headers, content details and the parsed body. */
public class Response<T> {

    private int code;
    /**
     * A list rather than a map, so a header name that repeats keeps every value, in list order.
     */
    private ArrayList<NameValuePair> headers;
    private int contentLength;
    private String contentEncoding;
    private String contentType;
    /**
     * Stays null until setResult is called, for example when there is no parsed body.
     */
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<NameValuePair> getHeaders() {
        return headers;
    }

    public void setHeaders(ArrayList<NameValuePair> headers) {
        this.headers = headers;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
