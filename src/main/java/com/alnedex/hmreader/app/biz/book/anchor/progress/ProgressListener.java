/*
 * Reports progress as a total followed by the current count.
 */
package com.alnedex.hmreader.app.biz.book.anchor.progress;

/**
 * 进度监听
 */
public interface ProgressListener {

    void onProgress(int total, int curr);
}
