/*
 * Downloads an anchor's offline .jet voice file through the shared primary DownloadManager as a
 * task of type 10. ensureDownloaded picks one of four outcomes: skip, join a running task, report
 * a file that is already there, or start a new download. A new download first makes sure the
 * common package zip exists through CommonJetDownloader. It then deletes any old file before
 * queuing the task. Status reaches the caller through a task listener, created for each call, that
 * filters events by the anchor's offline URL and removes itself once the task completes or fails.
 * Subclasses provide download; observeDownload only attaches such a listener.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download;

import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.iflytek.drip.filetransfersdk.download.interfaces.OnDownloadTaskListener;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.common.download2.DownloadManagerHolder;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;

abstract class BaseAnchorDownloader implements AnchorDownloader {

    /**
     * Callers must pass a non-null result with non-null identifierInfo; listener may be null. This
     * method runs once the download has been confirmed.
     */
    void ensureDownloaded(VirtualResult result, AnchorDownloadListener listener) {
        // Anchors with no resources to download are only logged. The listener gets no callback in
        // this case, so a caller waiting on it hears nothing.
        if (!result.identifierInfo.needDownloadRes()) {
            logInfo("在线主播" + result.getDes() + "无JET文件，请勿尝试下载");
        } else {
            int downloadStatus = VirtualResult.getOfflineAnchorDownloadStatus(result);
            // Status 0 is handled as a download already under way: a listener is attached to that
            // task and no second task is queued.
            if (downloadStatus == 0) {
                logInfo("主播" + result.getDes() + "正在下载，请勿再次下载");
                DownloadManager downloadManager = DownloadManagerHolder.getPrimaryManager();
                downloadManager.addOnDownloadTaskListener(10, createDownloadListener(result, listener));

            } else {
                File offlineFile = getOfflineFile(result);
                // Status 1 counts as done only if the file is also on disk. Any other status, or a
                // missing file, falls through to a new download.
                if (downloadStatus == 1 && offlineFile.exists()) {
                    logInfo("主播" + result.getDes() + "已下载，请勿再次下载");
                    if (listener != null) {
                        listener.onComplete(result);
                    }
                } else {
                    // Wrapped in a Runnable so it can run either right away or from the common
                    // package's onReady callback.
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            startDownload(result, listener);
                        }
                    };

                    // isDownloaded only checks that common.7z exists, so the anchor download can
                    // start before common.jet has been extracted.
                    if (CommonJetDownloader.getInstance().isDownloaded()) {
                        runnable.run();
                    } else {
                        //先下载common.jet文件
                        CommonJetDownloader.getInstance().download(new CommonJetDownloadListener() {
                            @Override
                            public void onReady() {
                                runnable.run();
                            }

                            @Override
                            public void onError(String code, String msg) {
                                String errMsg = "离线主播jet文件下载失败，由于common.jet下载失败，code：" + code + "，msg：" + msg;
                                logError(errMsg);
                                if (listener != null) {
                                    listener.onFailure(result, new Exception(errMsg));
                                }
                            }

                            @Override
                            public void onProgress(float progress) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Exceptions raised while building the paths, or while queuing directly in the branch where no
     * file exists, are caught and sent to onFailure. The branch that runs on CommonExecutor is
     * outside this try.
     */
    private void startDownload(final VirtualResult result, final AnchorDownloadListener listener) {
        try {
            final File offlineDir = getOfflineDir(result);
            String offlineName = getJetFileName(result);
            final File offlineFile = getOfflineFile(result);
            final Runnable downloadRunnable = new Runnable() {
                @Override
                public void run() {
                    logInfo("开始下载主播" + result.getDes() + "JET文件");
                    String title = result.virtualAnchor.name;
                    String desc = result.getDes();
                    String url = result.identifierInfo.absoluteOfflineUrl();
                    String filePath = offlineDir.getAbsolutePath();

                    DownloadManager downloadManager = DownloadManagerHolder.getPrimaryManager();
                    // This limit is set on the shared manager each time an anchor download starts,
                    // so it applies to every task in that manager.
                    downloadManager.setMaxTotalTaskNumber(3);
                    // The listener is registered before startDownload so that no early progress or
                    // status event is missed.
                    downloadManager.addOnDownloadTaskListener(10, createDownloadListener(result, listener));
                    // Task type 10 must match the listener registration. The file is saved as
                    // voiceName.jet in the anchor directory chosen by audioMode.
                    downloadManager.startDownload(10, title, desc, url, filePath, offlineName, null, 72);
                }
            };
            // A file that already exists here was not accepted by the status check, so it is
            // deleted on CommonExecutor. The download is queued from the completion callback,
            // after the delete attempt.
            if (offlineFile.exists()) {
                CommonExecutor.execute(new CommonExecutor.OnExecuteCompleteListener() {
                    @Override
                    public void onExecuteComplete() {
                        downloadRunnable.run();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (offlineFile.delete()) {
                            logInfo("检测到 " + result.getDes() + " 下载链接更新了，已删除老的主播文件，现在开始执行下载");
                        } else {
                            logError("检测到 " + result.getDes() + " 下载链接更新了，老的主播文件删除出现异常，无法下载新的主播文件");
                        }
                    }
                });
            } else {
                downloadRunnable.run();
            }
        } catch (Exception e) {
            logError("下载主播" + result.getDes() + "JET文件异常：" + e.getMessage());
            if (listener != null) {
                listener.onFailure(result, e);
            }
        }
    }

    /**
     * Events are filtered by the anchor's offline URL because the listener is registered for the
     * whole task type 10, not one task. It is removed once the task completes or fails, so later
     * downloads of the same URL do not reach it.
     */
    private OnDownloadTaskListener createDownloadListener(final VirtualResult result, final AnchorDownloadListener listener) {
        return new OnDownloadTaskListener() {
            @Override
            public void onProgress(DownloadObserverInfo observerInfo) {
                // observeDownload can be called with any result, so a result without
                // identifierInfo is ignored here rather than causing a null dereference.
                if (result == null || result.identifierInfo == null) {
                    return;
                }

                if (observerInfo.getUrl().equals(result.identifierInfo.absoluteOfflineUrl())) {
                    Logging.d("anchor", "正在下载主播" + result.getDes() + "，进度：" + observerInfo.getPercent() + "%");
                    if (listener != null) {
                        int percent = observerInfo.getPercent();
                        // Byte counts are longs cast to int for the listener, so sizes above
                        // Integer.MAX_VALUE wrap to wrong values.
                        long total = observerInfo.getTotleBytes();
                        long current = observerInfo.getCurrentBytes();
                        listener.onProgress(percent, (int) total, (int) current);
                    }
                }
            }

            @Override
            public void onStatusChanged(DownloadObserverInfo observerInfo) {
                if (result == null || result.identifierInfo == null) {
                    return;
                }
                if (observerInfo.getUrl().equals(result.identifierInfo.absoluteOfflineUrl())) {
                    // Status 4 is handled as completion and status 6 as failure. Other statuses
                    // are ignored and leave the listener registered.
                    if (observerInfo.getStatus() == 4) {
                        // The listener removes itself before calling back, so a callback that
                        // starts a new download of the same URL does not reach this listener
                        // again.
                        DownloadManagerHolder.getPrimaryManager().removeOnDownloadTaskListener(this);
                        if (listener != null) {
                            listener.onComplete(result);
                        }
                    } else if (observerInfo.getStatus() == 6) {
                        DownloadManagerHolder.getPrimaryManager().removeOnDownloadTaskListener(this);
                        String errExMsg = "离线主播" + result.getDes() + "jet文件下载失败，code：" + observerInfo.getErrorCode();
                        logError(errExMsg);
                        // The failure is reported to ExceptionHandler under error.anchor.download,
                        // and the listener gets a plain Exception with the same message.
                        ExceptionHandler.report("error.anchor.download", new AnchorDownloadException(errExMsg));
                        if (listener != null) {
                            listener.onFailure(result, new Exception(errExMsg));
                        }
                    }
                }
            }

            @Override
            public void onAdded(DownloadObserverInfo observerInfo) {

            }

            @Override
            public void onRemoved(DownloadObserverInfo observerInfo) {

            }
        };
    }

    private File getOfflineDir(VirtualResult result) {
        // The directory depends only on audioMode. Together with getJetFileName, a voiceName of
        // "x" gives x.jet inside that directory.
        return FileManager.getInstance().getAnchorDir(result.identifierInfo.audioMode);
    }

    private String getJetFileName(VirtualResult result) {
        return result.identifierInfo.voiceName + ".jet";
    }

    private File getOfflineFile(VirtualResult result) {
        File dir = getOfflineDir(result);
        String fileName = getJetFileName(result);
        return new File(dir, fileName);
    }

    @Override
    public void observeDownload(VirtualResult result, AnchorDownloadListener listener) {
        try {
            DownloadManager downloadManager = DownloadManagerHolder.getPrimaryManager();
            downloadManager.addOnDownloadTaskListener(10, createDownloadListener(result, listener));
        } catch (Exception e) {
            logError("加载离线主播出错：" + e.getMessage());
            if (listener != null) {
                listener.onFailure(result, e);
            }
        }
    }

    /**
     * Each message goes to both logcat and FileLogger under the tag "anchor".
     */
    private void logInfo(String msg) {
        Logging.d("anchor", msg);
        FileLogger.getInstance().d("anchor", msg);
    }

    private void logError(String msg) {
        Logging.e("anchor", msg);
        FileLogger.getInstance().e("anchor", msg);
    }

}
