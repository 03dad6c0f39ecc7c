/*
 * Download callbacks, each passed its HttpDownload so one listener can serve several downloads:
 * start with length and metadata, progress, finish with the file name, or error.
 */
package com.iflytek.ys.core.http.listener;

import com.iflytek.ys.core.http.interfaces.HttpDownload;

/**
 * 下载请求的回调
 */
public interface OnHttpDownloadListener {
    void onStart(long length, String contentType, String filename, String contentLocation, HttpDownload download);

    void onProgress(long bytesRead, int percent, HttpDownload download);

    void onFinish(String filename, HttpDownload download);

    void onError(String errorCode, String errorInfo, HttpDownload download);
}
