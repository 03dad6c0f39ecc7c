package com.iflytek.drip.filetransfersdk.http.listener;

/** Told of a transfer request's start, progress, end and error. */
public interface CommonHttpStatusListener<Common_HttpRequest> {

    /**
     * Told once the response headers are in: the size, type, target file and eTag.
     */
    void onStart(long totalBytes, String mimeType, String filePath, String eTag, Common_HttpRequest request);

    void onProgress(long currentBytes, int percent, Common_HttpRequest request);

    void onFinish(String filePath, Common_HttpRequest request);

    void onError(int errorCode, String errorDetail, Common_HttpRequest request);
}
