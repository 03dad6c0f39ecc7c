/*
 * Request callbacks, each passed its request so one listener can tell requests apart: response
 * start, the whole result as bytes, an error code with info, and request end.
 */
package com.iflytek.ys.core.http.listener;

import com.iflytek.ys.core.http.interfaces.HttpSimpleRequest;

/**
 * 简单请求的回调
 */
public interface OnHttpRequestListener {
    void onRequestEnd(HttpSimpleRequest request);

    void onResponseStart(HttpSimpleRequest request);

    void onResult(byte[] result, HttpSimpleRequest request);

    void onError(String errorCode, String errorInfo, HttpSimpleRequest request);
}
