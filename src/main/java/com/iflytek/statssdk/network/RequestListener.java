package com.iflytek.statssdk.network;

/** Follows a stats request through its stages, and gets its response or error. */
public interface RequestListener {

    void onRequestStart(NetworkRequest request);

    void onDnsEnd(NetworkRequest request);

    void onConnectEnd(NetworkRequest request);

    void onRequestEnd(NetworkRequest request, String contentType);

    void onResponseStart(NetworkRequest request);

    void onResponse(NetworkRequest request, byte[] data);

    /**
     * Comes in place of onResponse when the request fails.
     */
    void onErrorResponse(NetworkRequest request, int errorCode, int errorType, String errorMsg);
}
