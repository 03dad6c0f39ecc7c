/*
 * Describes one request for NetworkClient. The method, URL, completion listener and error listener
 * are fixed at construction, and the result listener is set afterwards. Headers, body, content
 * type and resume offset come from overridable methods whose defaults are no headers, no body, a
 * form-encoded type and offset 0. cancel sets a flag that the network thread checks between
 * chunks.
 */
package com.iflytek.ys.core.http.volley.toolbox;

import com.iflytek.ys.core.http.volley.AuthFailureError;
import com.iflytek.ys.core.http.volley.Response;

import java.util.Collections;
import java.util.Map;

/**
 * 一次 http 请求的描述：方法、地址、请求头与请求体，响应数据交给 {@link Response.ResultListener}
 */
public class StringRequest {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    private final int mMethod;
    private final String mUrl;
    private final Response.Listener<String> mListener;
    private final Response.ErrorListener mErrorListener;
    /**
     * Not final, so it can be set after construction; when it stays null, NetworkClient skips
     * reading the body.
     */
    private Response.ResultListener mResultListener;
    /**
     * volatile so that a cancel() on one thread is seen by the network thread polling
     * isCanceled().
     */
    private volatile boolean mCanceled;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
        mErrorListener = errorListener;
    }

    /**
     * Shorthand for a GET request.
     */
    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(METHOD_GET, url, listener, errorListener);
    }

    public void setResultListener(Response.ResultListener resultListener) {
        mResultListener = resultListener;
    }

    public Response.ResultListener getResultListener() {
        return mResultListener;
    }

    public Response.Listener<String> getListener() {
        return mListener;
    }

    public Response.ErrorListener getErrorListener() {
        return mErrorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * Null sends an empty POST body; an AuthFailureError thrown here reaches the error listener.
     */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    /**
     * Consulted only for POST requests.
     */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** 断点续传时已有的字节数 */
    public long getOffset() {
        // NetworkClient adds this to the response length it reports in onStart.
        return 0;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
