/*
 * Handle for a single download. A listener is attached, start takes the URL, the paths, an
 * overwrite flag and an eTag, and getId and getType identify the handle.
 */
package com.iflytek.ys.core.http.interfaces;

import com.iflytek.ys.core.http.listener.OnHttpDownloadListener;

/**
 * http 下载：写入文件，支持断点续传
 */
public interface HttpDownload {
    void setOnHttpDownloadListener(OnHttpDownloadListener listener);

    void start(String url, String currentPath, String specifiedPath, boolean cover, String eTag);

    void cancel();

    long getId();

    int getType();
}
