/*
 * Handle for a single request. Setters take the headers, content type and listener; post (with the
 * body as bytes or from a DataReader) or get issues the request, and its result reaches the
 * listener.
 */
package com.iflytek.ys.core.http.interfaces;

import com.iflytek.ys.core.http.listener.OnHttpRequestListener;

import java.util.Map;

/**
 * 简单 http 请求：结果整体以字节数组回调
 */
public interface HttpSimpleRequest {
    void setHeaderContentType(String contentType);

    void setHeaders(Map<String, String> headers);

    void setOnHttpRequestListener(OnHttpRequestListener listener);

    void post(String url, byte[] data);

    void post(String url, DataReader reader);

    void get(String url);

    void cancel();

    long getId();

    int getType();
}
