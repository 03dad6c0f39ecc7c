/*
 * Download manager for the shared common.jet package: one lazily created instance whose underlying
 * downloader allows a single task. startTask first fills a missing download URL from the system
 * config. Otherwise it clears or reuses a leftover common.7z, so a completed archive is unzipped
 * without downloading it again.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download2;

import com.iflytek.drip.filetransfersdk.download.factory.DownloadFactory;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.sysconfig.SysConfigLoader;
import com.alnedex.hmreader.common.download2.BaseDownloadManager;
import com.alnedex.hmreader.common.download2.DownloadTask2;

import java.io.File;

public class CommonJetDownloadManager extends BaseDownloadManager<CommonJetSource> {

    private static CommonJetDownloadManager instance;

    public static CommonJetDownloadManager setupManager() {
        if (instance == null) {
            synchronized (CommonJetDownloadManager.class) {
                if (instance == null) {
                    instance = new CommonJetDownloadManager();
                }
            }
        }
        return instance;
    }

    private CommonJetDownloadManager() {

    }

    @Override
    protected DownloadManager createDownloadManager() {
        DownloadManager downloadManager = DownloadFactory.createDownloadManager(IflyApplication.getApp(), null);
        // Caps this manager at one download at a time.
        downloadManager.setMaxTotalTaskNumber(1);
        return downloadManager;
    }

    @Override
    public void startTask(final DownloadTask2<CommonJetSource> task) {

        // A blank URL means the cached config had none, and the task starts only from the success
        // callback. If the fetched zipJetUrl is also blank, or the load fails, the error is only
        // logged: the task never starts and no listener is told.
        if (StringUtils.isBlank(task.getItem().getDownloadableUrl())) {
            logError(task.getFileName() + " 下载地址为空，请求系统配置接口获取下载地址");
            ConfigView callback = new ConfigView() {
                @Override
                public void onLoadStart() {

                }

                @Override
                public void onLoadSuccess(ConfigInfo configInfo, int source) {
                    String downloadUrl = configInfo.mConfigExtra.zipJetUrl;
                    if (StringUtils.isNotBlank(downloadUrl)) {
                        // Stored on the task's own source before starting, so the base startTask
                        // sees a non-blank URL.
                        task.getItem().setDownloadUrl(downloadUrl);
                        // Calls the base startTask directly and skips this override, so neither
                        // the URL check nor the leftover-file handling below runs on this path.
                        CommonJetDownloadManager.super.startTask(task);
                    } else {
                        logError(task.getFileName() + " 系统配置接口返回的zipJetUrl下载链接为空");
                    }
                }

                @Override
                public void onLoadError(IflyException e, int errorCode) {
                    logError(task.getFileName() + " 系统配置接口获取失败，" + e.getMessage());
                }

                @Override
                public void onLoadFinish() {

                }
            };
            SysConfigLoader sysConfigLoader = new SysConfigLoader(callback);
            sysConfigLoader.loadConfig();
        } else {
            // A leftover common.7z decides the case. With a completed task and no common.jet, it
            // goes straight to finish with no new download. With an incomplete task, the file is
            // deleted so the download starts fresh. With a completed task and common.jet present,
            // it falls through to a normal start.
            File tempFile = new File(task.getTargetDir(), task.getFileName());
            if (tempFile.exists()) {
                if (task.isCompleted()) {
                    File jetFile = new File(task.getTargetDir(), "common.jet");
                    if (!jetFile.exists()) {
                        logInfo(task.getFileName() + " 7Z文件存在，JET文件不存在，直接解压缩");
                        String url = task.getItem().getDownloadableUrl();
                        // Listeners are looked up by download URL, the key the base manager stores
                        // them under.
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

}
