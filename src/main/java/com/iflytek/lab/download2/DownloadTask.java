package com.iflytek.lab.download2;

/**
 * One file to download from url to filePath; downloadedBytes of totalBytes (-1 while unknown)
 * are on disk.
 */
public class DownloadTask {

    /** Told on the download thread each time the task's state changes. */
    public interface Listener {
        void onStateChanged(DownloadTask task);
    }

    private final String url;
    private final String filePath;
    volatile DownloadState state = DownloadState.DOWNLOADING;
    volatile long downloadedBytes;
    volatile long totalBytes = -1;

    public DownloadTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public DownloadState getDownloadState() {
        return state;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
