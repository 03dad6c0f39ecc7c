/*
 * Download manager for per-anchor voice packages that makes sure common.jet is present first,
 * using the app's primary downloader. If common.jet is already downloaded, the voice task starts
 * at once. If not, the voice task is registered, common.jet is downloaded, and its callbacks are
 * passed on to the voice task's listeners, with progress scaled into the first two thirds.
 * removeStaleTask then handles a leftover archive before starting the real voice download.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download2;

import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.download2.BaseDownloadManager;
import com.alnedex.hmreader.common.download2.DownloadListener2;
import com.alnedex.hmreader.common.download2.DownloadManagerHolder;
import com.alnedex.hmreader.common.download2.DownloadTask2;
import com.alnedex.hmreader.common.download2.Md5VerifyTask;
import com.alnedex.hmreader.common.download2.UnzipTask;

import java.io.File;
import java.util.Set;

public class VirtualResultDownloadManager extends BaseDownloadManager<VirtualResult> {

    private static VirtualResultDownloadManager instance;

    public static VirtualResultDownloadManager setupManager() {
        if (instance == null) {
            synchronized (VirtualResultDownloadManager.class) {
                if (instance == null) {
                    instance = new VirtualResultDownloadManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected DownloadManager createDownloadManager() {
        return DownloadManagerHolder.getPrimaryManager();
    }

    @Override
    public void startTask(final DownloadTask2<VirtualResult> task) {
        //判断必须存在common.jet
        CommonJetSource commonJetSource = new CommonJetSource(AppConfigHelper.getConfigInfo().mConfigExtra.zipJetUrl);
        DownloadTask2 commonJetDownloadTask = new CommonJetDownloadTask(commonJetSource);
        UnzipTask commonJetUnzipTask = new UnzipTask<>(commonJetDownloadTask, "common.jet");
        DownloadTask2 commonJetMd5VerifyTask = new Md5VerifyTask<>(commonJetUnzipTask);
        if (commonJetMd5VerifyTask.isDownloaded()) {
            removeStaleTask(task);
        } else {
            // Registered under its URL before waiting on common.jet, so
            // AnchorDownloadManager.addListener and isDownloading can find it during the wait.
            tasks.put(task.getItem().getDownloadableUrl(), task);
            commonJetMd5VerifyTask.addListener(new DownloadListener2<CommonJetSource>() {
                @Override
                public void onComplete(CommonJetSource item) {
                    // If the voice package is also already present, its listeners get onComplete
                    // right away and the task is removed. Otherwise the voice download is started
                    // through removeStaleTask.
                    if (task.isDownloaded()) {
                        Set<DownloadListener2<VirtualResult>> targetListeners = listeners.get(task.getItem().getDownloadableUrl());
                        if (targetListeners != null && !targetListeners.isEmpty()) {
                            for (DownloadListener2<VirtualResult> listener : targetListeners) {
                                listener.onComplete(task.getItem());
                            }
                            VirtualResultDownloadManager.this.removeTask(task);
                        }
                    } else {
                        VirtualResultDownloadManager.this.removeStaleTask(task);
                    }
                }

                @Override
                public void onFailure(CommonJetSource item, String errCode, String errMsg) {
                    // A common.jet failure fails the voice task too, with the same code and
                    // message.
                    Set<DownloadListener2<VirtualResult>> targetListeners = listeners.get(task.getItem().getDownloadableUrl());
                    if (targetListeners != null && !targetListeners.isEmpty()) {
                        for (DownloadListener2<VirtualResult> listener : targetListeners) {
                            listener.onFailure(task.getItem(), errCode, errMsg);
                        }
                        VirtualResultDownloadManager.this.removeTask(task);
                    }
                }

                @Override
                public void onProgress(CommonJetSource item, int progressType, float current) {
                    Set<DownloadListener2<VirtualResult>> targetListeners = listeners.get(task.getItem().getDownloadableUrl());
                    if (targetListeners != null && !targetListeners.isEmpty()) {
                        for (DownloadListener2<VirtualResult> listener : targetListeners) {
                            // Only progress of type 1 is passed on; other types from the
                            // common.jet chain are dropped. Example: current 60 is reported as 40,
                            // and 100 as about 66.7, leaving the rest to the voice download.
                            if (progressType == 1) {
                                // common.jet占总进度的前三分之二
                                listener.onProgress(task.getItem(), progressType, 2*current/3);
                            }
                        }
                    }
                }
            });
            commonJetMd5VerifyTask.start();
        }
    }

    /**
     * Handles a leftover voiceName.7z and then starts the download. A completed task without its
     * voiceName.jet is finished directly with the URL's listeners and returns. An incomplete
     * task's 7z is deleted. Every other case reaches the base startTask.
     */
    private void removeStaleTask(DownloadTask2<VirtualResult> task) {
        File tempFile = new File(task.getTargetDir(), task.getFileName());
        if (tempFile.exists()) {
            if (task.isCompleted()) {
                File jetFile = new File(task.getTargetDir(), task.getItem().identifierInfo.voiceName + ".jet");
                if (!jetFile.exists()) {
                    logInfo(task.getFileName() + " 7Z文件存在，JET文件不存在，直接解压缩");
                    String url = task.getItem().getDownloadableUrl();
                    task.finish(listeners.get(url));
                    return;
                }
            } else {
                boolean deleted = tempFile.delete();
                if (deleted) {
                    logInfo(task.getFileName() + " 文件存在，但是对应的下载任务失败，删除文件成功");
                } else {
                    logError(task.getFileName() + " 文件存在，但是对应的下载任务失败，删除文件失败");
                }
            }
        }
        super.startTask(task);
    }
}
