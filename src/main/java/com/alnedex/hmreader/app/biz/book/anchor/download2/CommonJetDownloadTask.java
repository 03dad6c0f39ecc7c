/*
 * Download task for the shared common.7z archive, run by CommonJetDownloadManager into
 * FileManager.getAnchorDir(0).
 */
package com.alnedex.hmreader.app.biz.book.anchor.download2;

import com.alnedex.hmreader.common.download2.BaseDownloadManager;
import com.alnedex.hmreader.common.download2.DownloadTask2;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;

public class CommonJetDownloadTask extends DownloadTask2<CommonJetSource> {

    public CommonJetDownloadTask(CommonJetSource item) {
        super(item);
    }

    @Override
    protected BaseDownloadManager<CommonJetSource> getManager() {
        return CommonJetDownloadManager.setupManager();
    }

    @Override
    public File getTargetDir() {
        return FileManager.getAnchorDir(0);
    }

    @Override
    public String getFileName() {
        return "common.7z";
    }

    @Override
    public boolean isDownloaded() {
        // Counts as downloaded when the base check passes or common.jet is already unzipped in
        // that directory, so a missing archive alone does not force a new download.
        File jetFile = new File(getTargetDir(), "common.jet");
        return super.isDownloaded() || jetFile.exists();
    }
}
