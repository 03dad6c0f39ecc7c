/*
 * Lazily created singleton that obtains common.7z, the shared package that offline anchor
 * downloads wait for. download reads the zip URL from system config. downloadFromUrl then joins a
 * task already queued or running for that URL, resumes a paused one, or starts a new task of type
 * 12. Each start registers one task listener that reports progress and the outcome to every
 * waiting caller and clears them at the end. After a failure it retries up to three times at
 * five-second intervals. A finished zip has its MD5 checked against the URL's m parameter before
 * SevenZipManager is asked to extract common.jet.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download;

import android.net.Uri;
import android.os.Bundle;

import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.iflytek.drip.filetransfersdk.download.interfaces.OnDownloadTaskListener;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MD5Util;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.zip.ISevenZipListener;
import com.iflytek.lab.zip.SevenZipManager;
import com.iflytek.lab.zip.SevenZipTask;
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.sysconfig.SysConfigLoader;
import com.alnedex.hmreader.common.download2.DownloadManagerHolder;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 主播基础包下载
 */
public class CommonJetDownloader {

    /**
     * Counts failures since the last new start. It is reset only when a task is started without
     * resuming, so a resumed task keeps the count it already had.
     */
    private int retryCount;

    /**
     * Callers waiting on the current download; cleared once it succeeds or fails.
     */
    private final List<CommonJetDownloadListener> listeners = new CopyOnWriteArrayList<CommonJetDownloadListener>();

    private static CommonJetDownloader instance;

    /**
     * Created on the first call and shared by all later callers.
     */
    public static CommonJetDownloader getInstance() {
        if (instance == null) {
            synchronized (CommonJetDownloader.class) {
                if (instance == null) {
                    instance = new CommonJetDownloader();
                }
            }
        }
        return instance;
    }

    private CommonJetDownloader() {
    }

    /**
     * Fetches the zip URL from system config, then downloads and verifies it. When already
     * downloaded, the listener gets no callback at all. A blank config URL reaches the listener as
     * an error.
     */
    public void download(final CommonJetDownloadListener listener) {
        // Already downloaded means only that common.7z exists; the listener gets no callback in
        // this case.
        if (isDownloaded()) {
            logInfo("common.jet已下载，请勿尝试下载");
        } else {
            ConfigView configView = new ConfigView() {

                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLoadSuccess(ConfigInfo configInfo, int type) {
                    // The URL comes from zipJetUrl in the config extra. A null or blank value
                    // stops here with error code -9999.
                    String retry = configInfo.mConfigExtra.zipJetUrl;
                    if (StringUtils.isNotBlank(retry)) {
                        downloadFromUrl(retry, listener);
                    } else {
                        String errMsg = "系统配置接口返回的commonJetUrl下载链接为空";
                        logError(errMsg);
                        if (listener != null) {
                            listener.onError("-9999", errMsg);
                        }
                    }
                }

                @Override
                public void onLoadError(IflyException e, int type) {
                    // Config failures pass on the exception's own code rather than a fixed one.
                    String errMsg = "系统配置接口获取失败，" + e.getMessage();
                    logError(errMsg);
                    if (listener != null) {
                        listener.onError(e.getCode(), errMsg);
                    }
                }

                @Override
                public void onLoadFinish() {

                }
            };
            // Config is loaded again on every call; the URL is not kept between calls.
            new SysConfigLoader(configView).loadConfig();
        }
    }

    /**
     * A task already waiting, started or downloading is left alone, and this listener joins the
     * callers that the task reports to.
     */
    private void downloadFromUrl(final String url, final CommonJetDownloadListener listener) {
        // The listener is added before the status checks, so a caller that arrives while a task is
        // running still gets that task's outcome. The contains check keeps the same instance from
        // being called twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Statuses 0 and 1 here, then 2 and 3 below, all return early. Only an unknown task (-1),
        // status 5, or any other status gets a new task listener.
        if (isWaiting(url)) {
            logInfo("common.jet文件正在等待下载");
            return;
        }

        if (isStarted(url)) {
            logInfo("common.jet开始下载了...，url：" + url);
            return;
        }

        if (isDownloading(url)) {
            logInfo("common.jet正在下载...，url：" + url);
            return;
        }

        DownloadManager downloadManager = DownloadManagerHolder.getPrimaryManager();
        // Status 5 resumes the existing task; it gets a task listener as a new task does, and that
        // listener reports to every waiting caller.
        final boolean resumable = isResumable(url);
        // The zip is kept in the anchor directory for mode 0, the same place isDownloaded checks.
        final File zipDir = FileManager.getAnchorDir(0);
        if (!resumable) {
            logInfo("开始下载common.jet文件，url：" + url);
            retryCount = 0;
        }
        final String zipFileName = getZipFileName();
        final String filePath = zipDir.getAbsolutePath();
        downloadManager.addOnDownloadTaskListener(12, new OnDownloadTaskListener() {
            @Override
            public void onProgress(DownloadObserverInfo observerInfo) {
                logInfo("common.jet下载中：" + observerInfo.getPercent() + "%");
                for (CommonJetDownloadListener l : listeners) {
                    l.onProgress(observerInfo.getPercent());
                }
            }

            @Override
            public void onStatusChanged(DownloadObserverInfo observerInfo) {
                logInfo("common.jet下载状态变化:" + observerInfo.getStatus());
                // onReady fires as soon as the zip passes verification, before extraction has run,
                // so ready does not mean common.jet is on disk yet.
                if (observerInfo.getStatus() == 4) {
                    logInfo("common.jet下载完成");

                    final File zipFile = new File(zipDir, zipFileName);
                    if (verifyFile(zipFile, url)) {
                        for (CommonJetDownloadListener l : listeners) {
                            l.onReady();
                        }
                        listeners.clear();

                        File jetFile = new File(zipDir, "common.jet");
                        String jetFilePath = jetFile.getAbsolutePath();
                        String zipFilePath = zipFile.getAbsolutePath();
                        SevenZipTask unzipTask = SevenZipManager.getInstance().getUnzipTask(zipFilePath, jetFilePath);
                        unzipTask.addListener(new ISevenZipListener() {
                            @Override
                            public void onZipSuccess() {
                                logInfo("解压缩完成");
                            }

                            @Override
                            public void onZipError() {
                                logInfo("解压缩失败");
                            }
                        });
                        SevenZipManager.getInstance().unzip(unzipTask);
                    } else {
                        // A failed check deletes the zip, so isDownloaded is false again and a
                        // later call downloads it afresh. Waiting callers get code -7000.
                        if (zipFile.delete()) {
                            logError("文件签名不一致，删除下载的文件成功");
                        } else {
                            logError("文件签名不一致，删除下载的文件失败");
                        }
                        String msg = "文件签名验证失败，请重新下载";
                        for (CommonJetDownloadListener l : listeners) {
                            l.onError("-7000", msg);
                        }
                        listeners.clear();
                    }
                    //取消监听
                    downloadManager.removeOnDownloadTaskListener(this);
                } else if (observerInfo.getStatus() == 6) {
                    // Example: the first failure makes the count 1 and schedules a retry, and the
                    // fourth makes it 4, which is more than 3, so the callers get the error. That
                    // is at most four attempts. During retries the listener stays registered and
                    // receives the new attempt's events.
                    retryCount++;
                    if (retryCount <= 3) {
                        logInfo("common.jet下载失败，重试第" + retryCount + "次");
                        Dispatch.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry restarts the task with the same name, URL and folder
                                // after a 5000 ms delay posted through Dispatch.
                                startDownloadTask(zipFileName, url, filePath);
                            }
                        }, 5000);
                    } else {
                        // This final error passes the task's numeric code as a string and its
                        // description, unlike the fixed codes used on the other error paths.
                        String errMsg = "common.jet下载失败，code：" + observerInfo.getErrorCode();
                        logError(errMsg);
                        ExceptionHandler.report("error.anchor.download", new AnchorDownloadException(errMsg));
                        for (CommonJetDownloadListener l : listeners) {
                            l.onError(String.valueOf(observerInfo.getErrorCode()), observerInfo.getDesc());
                        }
                        listeners.clear();
                        downloadManager.removeOnDownloadTaskListener(this);
                    }
                }
            }

            @Override
            public void onAdded(DownloadObserverInfo observerInfo) {

            }

            @Override
            public void onRemoved(DownloadObserverInfo observerInfo) {

            }
        });
        if (resumable) {
            //恢复下载
            downloadManager.resume(url);
        } else {
            startDownloadTask(zipFileName, url, filePath);
        }
    }

    /**
     * The name common.7z is used as the title, the description and the file name. The extra bundle
     * tags the task with KEY=COMMON.JET.
     */
    private void startDownloadTask(String zipFileName, String url, String filePath) {
        Bundle extra = new Bundle();
        extra.putString("KEY", "COMMON.JET");
        DownloadManager downloadManager = DownloadManagerHolder.getPrimaryManager();
        downloadManager.startDownload(12, zipFileName, zipFileName, url, filePath, zipFileName, extra, 72);
    }

    /**
     * Compares the file's MD5 with the URL's m query parameter, ignoring case: m=ABC matches a
     * digest of abc. A null digest, or no m parameter, gives false.
     */
    protected boolean verifyFile(File file, String url) {
        String realSign = MD5Util.getMD5(file);
        String validateSign = Uri.parse(url).getQueryParameter("m");
        return (realSign != null && realSign.equalsIgnoreCase(validateSign));
    }

    private boolean isResumable(String url) {
        return 5 == getTaskStatus(url);
    }

    private boolean isDownloading(String url) {
        return 3 == getTaskStatus(url);
    }

    private boolean isStarted(String url) {
        return 2 == getTaskStatus(url);
    }

    private boolean isWaiting(String url) {
        return getTaskStatus(url) == 0 || 1 == getTaskStatus(url);
    }

    /**
     * Returns -1 when the manager knows no task for the URL, which none of the status checks
     * match.
     */
    private int getTaskStatus(String url) {
        DownloadObserverInfo observerInfo = DownloadManagerHolder.getPrimaryManager().getObserverInfoByUrl(url);
        if (observerInfo != null) {
            return observerInfo.getStatus();
        }
        return -1;
    }

    /**
     * Only checks that the zip exists; it does not check the signature or whether extraction
     * happened.
     */
    public boolean isDownloaded() {
        File zipDir = FileManager.getAnchorDir(0);
        File zipFile = new File(zipDir, getZipFileName());
        return zipFile.exists();
    }

    private void logInfo(String msg) {
        Logging.d("anchor", msg);
        FileLogger.getInstance().d("anchor", msg);
    }

    private void logError(String msg) {
        Logging.e("anchor", msg);
        FileLogger.getInstance().e("anchor", msg);
    }

    private String getZipFileName() {
        return "common.7z";
    }

}
