/*
 * Callback contract used by the download manager to report an item's completion, progress and
 * failure.
 */
package com.alnedex.hmreader.common.download2;

public interface DownloadListener2<T extends Downloadable> {
    void onComplete(T item);

    void onProgress(T item, int actualProgress, float convertedProgress);

    void onFailure(T item, String errorCode, String errorMessage);
}
