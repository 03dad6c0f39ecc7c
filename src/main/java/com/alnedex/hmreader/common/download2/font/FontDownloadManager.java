/*
 * Supplies the one shared download manager for Font items. setupManager creates a
 * FontDownloadManager on its first call under a class-level lock and returns that same instance
 * afterwards. createDownloadManager gives the base class a library DownloadManager bound to the
 * application context.
 */
package com.alnedex.hmreader.common.download2.font;

import com.iflytek.drip.filetransfersdk.download.factory.DownloadFactory;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.download2.BaseDownloadManager;

public class FontDownloadManager extends BaseDownloadManager<Font> {

    private static FontDownloadManager instance;

    public FontDownloadManager() {
        super();
    }

    public static FontDownloadManager setupManager() {
        if (instance == null) {
            synchronized (FontDownloadManager.class) {
                // The second null check inside the lock stops two racing threads from each
                // creating a manager.
                if (instance == null) {
                    instance = new FontDownloadManager();
                }
            }
        }
        return instance;
    }


    @Override
    protected DownloadManager createDownloadManager() {
        DownloadManager downloadManager = DownloadFactory.createDownloadManager(HMApp.getApp(), null);
        // Sets the underlying manager's maximum total task number to 3.
        downloadManager.setMaxTotalTaskNumber(3);
        return downloadManager;
    }
}
