/*
 * Download task for an EpubDownloadRequest that uses the shared EpubDownloadManager singleton and
 * asks FileManager for the target directory and the file name.
 */
package com.alnedex.hmreader.app.biz.user.download.epub;

import java.io.File;

import com.alnedex.hmreader.common.download2.BaseDownloadManager;
import com.alnedex.hmreader.common.download2.DownloadTask2;
import com.alnedex.hmreader.common.storage.FileManager;

public class EpubDownloadTask extends DownloadTask2<EpubDownloadRequest> {


    public EpubDownloadTask(EpubDownloadRequest downloadable) {
        super(downloadable);
    }

    @Override
    protected BaseDownloadManager<EpubDownloadRequest> getManager() {
        return EpubDownloadManager.setupManager();
    }

    @Override
    public File getTargetDir() {
        // item is the EpubDownloadRequest this task carries; whether it is full or partial feeds
        // into both the directory and the file name.
        return FileManager.getEpubBookDir(item.isAll());
    }

    @Override
    public String getFileName() {
        return FileManager.getEpubFile(item.isAll(), item.info.bookId).getName();
    }
}
