/*
 * Callbacks for a single anchor download: progress as a percentage with total and completed
 * lengths, then either completion or failure.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download;

import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;

public interface AnchorDownloadListener {

    void onProgress(int percentComplete, int totalLength, int completedLength);

    void onComplete(VirtualResult result);

    void onFailure(VirtualResult result, Exception e);

}
