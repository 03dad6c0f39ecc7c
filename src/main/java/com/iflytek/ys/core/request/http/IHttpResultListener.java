/*
 * Callbacks for an IHttpRequest's response start, data, error and end. Each callback passes the
 * request it concerns.
 */
package com.iflytek.ys.core.request.http;

public interface IHttpResultListener {
    public void onResponseStart(IHttpRequest request);

    public void onResult(byte[] rspData, IHttpRequest request);

    public void onError(String errorCode, String errorMsg, IHttpRequest request);

    public void onRequestEnd(IHttpRequest request);
}
