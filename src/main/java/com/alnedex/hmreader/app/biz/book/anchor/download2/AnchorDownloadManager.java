/*
 * Exposes downloads of anchor voice packages. scheduleAutoDownload waits ten seconds on the UI
 * thread and checks for Wi-Fi. It then looks up the anchor used for the last operated book and
 * downloads that anchor's offline voice package, falling back to the shared common.jet package
 * when the anchor can't be resolved. Each download is a chain: a download task wrapped by an unzip
 * task, wrapped by an MD5 verify task, and started from that outer wrapper. Failure codes are
 * turned into reported exceptions. Listener and status queries look tasks up in the
 * VirtualResultDownloadManager singleton.
 */
package com.alnedex.hmreader.app.biz.book.anchor.download2;


import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.os.Handler;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.anchor.action.VirtualAnchorPresenter;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloadException;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.ReadListenRecord;
import com.alnedex.hmreader.common.download2.BaseDownloadManager;
import com.alnedex.hmreader.common.download2.DownloadListener2;
import com.alnedex.hmreader.common.download2.DownloadTask2;
import com.alnedex.hmreader.common.download2.MD5CheckException;
import com.alnedex.hmreader.common.download2.Md5VerifyTask;
import com.alnedex.hmreader.common.download2.SevenUnzipException;
import com.alnedex.hmreader.common.download2.UnzipTask;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 主播下载管理，对外暴露下载API
 */
public class AnchorDownloadManager {

    private static AnchorDownloadManager instance;
    /**
     * Created on the first scheduleAutoDownload call, so it binds to that thread's looper; before
     * then cancelAutoDownload has nothing to cancel.
     */
    private Handler handler;

    public static AnchorDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AnchorDownloadManager.class) {
                if (instance == null) {
                    instance = new AnchorDownloadManager();
                }
            }
        }
        return instance;
    }

    private AnchorDownloadManager() {
    }

    public void scheduleAutoDownload() {
        // Checked first because the Handler below is built with no Looper argument and so attaches
        // to whichever thread calls this.
        CommonUtils.checkUIThread("请在UI线程中调用");
        logInfo("10秒后尝试自动下载上一次使用的主播JET文件，10秒后再判断网络状态");
        if (handler == null) {
            handler = new Handler();
        }
        // Wi-Fi is tested when the delay ends, not when scheduling, so the network state 10
        // seconds later decides. Without Wi-Fi nothing is downloaded and the common.jet fallback
        // doesn't run either.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!IflyHelper.isWifiConnect(HMApp.getApp())) {
                    logError("当前是非WI-FI状态，不自动下载上一次使用的主播JET文件");
                } else {
                    downloadLastUsedJet();
                }
            }
        }, 10 * 1000);
    }

    /**
     * Drops every pending callback on the handler, including an auto download whose delay hasn't
     * ended; a run that already started isn't affected.
     */
    public void cancelAutoDownload() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 下载上一次使用的主播JET文件，如果没有使用过或获取失败则下载common.jet文件
     */
    @SuppressLint("CheckResult")
    private void downloadLastUsedJet() {
        logInfo("尝试下载上一次使用的主播JET包");
        // Shared by all the failure paths below, so each of them ends in the common.jet download.
        final Runnable fallback = new Runnable() {
            @Override
            public void run() {
                downloadCommonJet();
            }
        };
        // observeOn delivers the book on the main thread before the presenter is created and
        // attached.
        ReadListenRecord.getInstance().getLastOperatedBook()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IBook>() {
                    @Override
                    public void accept(IBook book) throws Exception {
                        // An empty id means the last book was never listened to with an anchor,
                        // which goes straight to the fallback.
                        final String anchorId = VirtualAnchorHelper.getAnchorId(book);
                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(anchorId)) {
                            final VirtualAnchorPresenter presenter = new VirtualAnchorPresenter();
                            // The stub receives the presenter's callbacks. showVirtualAnchors gets
                            // the latest anchor list, and the saved anchor is downloaded only if
                            // it still appears in it.
                            presenter.attachView(new VirtualAnchorPresenter.VirtualAnchorViewStub() {
                                @Override
                                public void showVirtualAnchors(List<VirtualAnchor> anchors) {
                                    VirtualAnchor anchor = null;
                                    for (VirtualAnchor candidate : anchors) {
                                        // Exact id match that stops at the first hit, so a later
                                        // entry with the same id is never used.
                                        if (candidate.id.equals(anchorId)) {
                                            anchor = candidate;
                                            break;
                                        }
                                    }
                                    if (anchor != null) {
                                        VirtualResult virtualResult = VirtualAnchorHelper.getOfflineResult(anchor);
                                        downloadVirtualResult(virtualResult);
                                    } else {
                                        logError("上一次使用的主播不在最新的主播列表中");
                                        fallback.run();
                                    }
                                }

                                @Override
                                public void showError(String err) {
                                    // Any error loading the list falls back to common.jet instead
                                    // of retrying.
                                    fallback.run();
                                }
                            });
                            // Loading starts only after attachView, so the callbacks above have a
                            // receiver.
                            presenter.loadAnchors();
                        } else {
                            logError("上一次看的书籍没有使用主播听过书");
                            fallback.run();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logError("获取最后看的书籍异常，" + throwable.getMessage());
                        // Failing to get the last book also falls back to common.jet.
                        fallback.run();
                    }
                });
    }

    private void downloadCommonJet() {
        logInfo("上一次没有使用主播听过书，即将下载common.jet文件");
        // The cached config URL may be blank here; CommonJetDownloadManager.startTask covers that
        // case by loading the system config.
        CommonJetSource source = new CommonJetSource(AppConfigHelper.getConfigInfo().mConfigExtra.zipJetUrl);
        DownloadTask2 task = new CommonJetDownloadTask(source);
        // The unzipped file is named common.jet, the same file CommonJetDownloadTask.isDownloaded
        // looks for.
        UnzipTask unzipTask = new UnzipTask<>(task, "common.jet");
        // Listeners are added to the outermost wrapper, and start is called on it.
        DownloadTask2 md5VerifyTask = new Md5VerifyTask<>(unzipTask);
        md5VerifyTask.addListener(new DownloadListener2<CommonJetSource>() {
            @Override
            public void onComplete(CommonJetSource item) {
                logInfo("common.jet下载完成");
            }

            @Override
            public void onFailure(CommonJetSource item, String code, String msg) {
                logInfo("common.jet下载失败：" + code + ", " + msg);
                // Code -7000 becomes an MD5 check exception and -7001 a 7z unzip exception; any
                // other code is reported as a generic anchor download failure. All three use the
                // same error key.
                if ("-7000".equals(code)) {
                    ExceptionHandler.handle("error.anchor.download", new MD5CheckException(msg));
                } else if ("-7001".equals(code)) {
                    ExceptionHandler.handle("error.anchor.download", new SevenUnzipException(msg));
                } else {
                    ExceptionHandler.handle("error.anchor.download", new AnchorDownloadException(msg));
                }
            }

            @Override
            public void onProgress(CommonJetSource item, int progressType, float current) {

            }
        });
        md5VerifyTask.start();
    }

    public void downloadVirtualResult(VirtualResult virtualResult) {
        downloadVirtualResultWithListener(virtualResult, null);
    }

    public void downloadVirtualResultWithListener(VirtualResult virtualResult, DownloadListener2<VirtualResult> listener) {
        DownloadTask2 task = new VirtualResultDownloadTask(virtualResult);
        // The archive and the unzipped file share the voice name: voiceName abc downloads abc.7z
        // and unzips it to abc.jet.
        UnzipTask unzipTask = new UnzipTask<>(task, virtualResult.identifierInfo.voiceName + ".jet");
        DownloadTask2 md5VerifyTask = new Md5VerifyTask<>(unzipTask);
        // A null listener is allowed; then only the reporting listener below is attached.
        if (listener != null) {
            md5VerifyTask.addListener(listener);
        }
        // Always attached. It reports failures the same way downloadCommonJet does and ignores
        // completion and progress.
        md5VerifyTask.addListener(new DownloadListener2<VirtualResult>() {
            @Override
            public void onComplete(VirtualResult item) {

            }

            @Override
            public void onFailure(VirtualResult item, String errCode, String errMsg) {
                if ("-7000".equals(errCode)) {
                    ExceptionHandler.handle("error.anchor.download", new MD5CheckException(errMsg));
                } else if ("-7001".equals(errCode)) {
                    ExceptionHandler.handle("error.anchor.download", new SevenUnzipException(errMsg));
                } else {
                    ExceptionHandler.handle("error.anchor.download", new AnchorDownloadException(errMsg));
                }
            }

            @Override
            public void onProgress(VirtualResult item, int progressType, float current) {

            }
        });
        md5VerifyTask.start();
    }

    /**
     * Finds the task registered for vr in the shared manager; if none is registered the listener
     * is not added, so this only works once the download has been started.
     */
    public void addListener(VirtualResult vr, DownloadListener2<VirtualResult> listener) {
        BaseDownloadManager<VirtualResult> manager = VirtualResultDownloadManager.setupManager();
        DownloadTask2<VirtualResult> task = manager.getTask(vr);
        if (task != null) {
            task.addListener(listener);
        }
    }

    /**
     * Same lookup as addListener; with no registered task there is nothing to remove.
     */
    public void removeListener(VirtualResult vr, DownloadListener2<VirtualResult> listener) {
        BaseDownloadManager<VirtualResult> manager = VirtualResultDownloadManager.setupManager();
        DownloadTask2<VirtualResult> task = manager.getTask(vr);
        if (task != null) {
            task.removeListener(listener);
        }
    }

    /**
     * False when the manager holds no task for vr. Otherwise it returns the task's isRunning,
     * which for a VirtualResultDownloadTask also counts a running common.jet download.
     */
    public boolean isDownloading(VirtualResult vr) {
        boolean isDownloading = false;
        BaseDownloadManager<VirtualResult> manager = VirtualResultDownloadManager.setupManager();
        DownloadTask2<VirtualResult> task = manager.getTask(vr);
        if (task != null) {
            isDownloading = task.isRunning();
        }
        return isDownloading;
    }

    /**
     * Each message goes to both Logging and FileLogger under the same DownloadManager tag;
     * logError does the same at error level.
     */
    private void logInfo(String msg) {
        Logging.d("DownloadManager", msg);
        FileLogger.getInstance().d("DownloadManager", msg);
    }

    private void logError(String msg) {
        Logging.e("DownloadManager", msg);
        FileLogger.getInstance().e("DownloadManager", msg);
    }

}
