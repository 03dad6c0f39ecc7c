package com.iflytek.lab.download2;

/**
 * State of a download task.
 */
public enum DownloadState {
    DOWNLOADING,
    FINISHED,
    /**
     * Saved by name in preferences, so renaming a constant makes load stop at saved tasks that use
     * it.
     */
    FAILED
}
