/*
 * Download task for one anchor's voice archive, voiceName.7z in FileManager.getAnchorDir(2), whose
 * state also depends on common.jet. Progress is rescaled when common.jet was missing at
 * construction. It counts as running while a common.jet download runs, and as downloaded only when
 * common.jet exists as well.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download2;

import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.download2.BaseDownloadManager;
import com.alnedex.hmreader.common.download2.DownloadTask2;
import com.alnedex.hmreader.common.download2.Md5VerifyTask;
import com.alnedex.hmreader.common.download2.UnzipTask;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;

public class VirtualResultDownloadTask extends DownloadTask2<VirtualResult> {

    /**
     * Read once at construction: true when common.jet already existed, in which case progress is
     * passed through unscaled.
     */
    private boolean jetEnabled;

    public VirtualResultDownloadTask(VirtualResult item) {
        super(item);
        jetEnabled = VirtualAnchorHelper.hasCommonJet();
    }

    @Override
    protected BaseDownloadManager<VirtualResult> getManager() {
        return VirtualResultDownloadManager.setupManager();
    }

    @Override
    public File getTargetDir() {
        return FileManager.getAnchorDir(2);
    }

    @Override
    public String getFileName() {
        return item.identifierInfo.voiceName + ".7z";
    }

    // 需要先下载common.jet时，本任务只占总进度的后三分之一
    @Override
    public float convertProgress(float progress) {
        // Example with jetEnabled false: 0 becomes about 66.7, 50 becomes about 83.3, and 100
        // stays 100.
        return jetEnabled ? progress : (200 + progress) / 3;
    }

    @Override
    public boolean isRunning() {
        // Rebuilt from the current config on every call, only to ask whether the common.jet chain
        // is running.
        CommonJetSource commonJetSource = new CommonJetSource(AppConfigHelper.getConfigInfo().mConfigExtra.zipJetUrl);
        CommonJetDownloadTask commonJetDownloadTask = new CommonJetDownloadTask(commonJetSource);
        UnzipTask commonJetUnzipTask = new UnzipTask<>(commonJetDownloadTask, "common.jet");
        DownloadTask2 commonJetMd5VerifyTask = new Md5VerifyTask<>(commonJetUnzipTask);
        return super.isRunning() || commonJetMd5VerifyTask.isRunning();
    }

    @Override
    public boolean isDownloaded() {
        File jetFile = new File(getTargetDir(), item.identifierInfo.voiceName + ".jet");
        return (super.isDownloaded() || jetFile.exists()) && VirtualAnchorHelper.hasCommonJet();
    }
}
