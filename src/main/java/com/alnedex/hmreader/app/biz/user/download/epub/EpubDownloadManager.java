/*
 * Eagerly created singleton download manager for EPUB requests, handed out by setupManager and
 * backed by the holder's tertiary DownloadManager.
 */
package com.alnedex.hmreader.app.biz.user.download.epub;

import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.alnedex.hmreader.common.download2.BaseDownloadManager;
import com.alnedex.hmreader.common.download2.DownloadManagerHolder;

public class EpubDownloadManager extends BaseDownloadManager<EpubDownloadRequest> {

    private static EpubDownloadManager INSTANCE = new EpubDownloadManager();

    public static EpubDownloadManager setupManager() {
        return INSTANCE;
    }

    @Override
    protected DownloadManager createDownloadManager() {
        // Each call returns whatever the holder currently provides as its tertiary manager.
        return DownloadManagerHolder.getTertiaryManager();
    }
}
