/*
 * Starts an anchor's download, or only attaches a listener to a download of it that is already
 * running.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download;

import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;

public interface AnchorDownloader {

    //下载
    void download(String anchorId, VirtualResult result, AnchorDownloadListener listener);

    //监听下载
    void observeDownload(VirtualResult result, AnchorDownloadListener listener);

}
