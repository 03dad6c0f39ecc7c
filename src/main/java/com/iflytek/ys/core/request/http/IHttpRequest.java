/*
 * A single HTTP call: set its headers and result listener, then issue a GET or POST, cancel it, or
 * read its id.
 */
package com.iflytek.ys.core.request.http;

import java.util.Map;

public interface IHttpRequest {
    public void get(String url);

    public void post(String url, byte[] postData);

    public long getId();

    public void setHeaders(Map<String, String> headers);

    public void setOnHttpRequestListener(IHttpResultListener listener);

    public void cancel();
}
