/*
 * Picks the voice anchor the shared player should read a book with, then starts playback from a
 * given position through a PlayAction. If the player already holds this book, its anchor is
 * reused. Otherwise the anchor is cleared and a BookAnchorPresenter loads the book's last anchor,
 * reporting results to the ReadingView. Each route ends at one ConfirmCallback: on confirm it
 * saves the player's anchor as the book's last used one and runs the action, and on decline it
 * tells the view playback was canceled. Network type and anchor kind decide whether the user first
 * sees a toast, a cellular-data dialog, or nothing.
 */
package com.alnedex.hmreader.app.biz.book.reading.support;

import android.app.Activity;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloadFactory;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.BookAnchorPresenter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadingView;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.CellularDialog;
import com.alnedex.hmreader.app.biz.config.PreferenceConfig;

import java.lang.ref.WeakReference;

/**
 * Function: 播放器服务的主播
 */

public class AnchorSwitcher {

    /**
     * Held weakly so a pending anchor load does not keep the screen alive; each get() may return
     * null once the screen is gone.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<ReadingView> readingViewRef;

    public AnchorSwitcher(Activity activity, ReadingView readingView) {
        this.activityRef = new WeakReference<>(activity);
        this.readingViewRef = new WeakReference<>(readingView);
    }

    /**
     * Default entry point: once the anchor is confirmed, the player starts at startPlayPosition
     * with false as the second argument.
     */
    public void switchAnchor(final IBook book, final PlayItem playItem, final int startPlayPosition) {
        switchAnchorWithCallback(book, playItem, startPlayPosition, new PlayAction() {
            @Override
            public void play(PlayerService player, int startPlayPosition) {
                player.playFrom(startPlayPosition, false);
            }
        });
    }

    /**
     * Returns without any view callback if the player, book or playItem is null, so the view gets
     * neither onAnchorLoaded nor onPlayCanceled in that case.
     */
    public void switchAnchorWithCallback(final IBook book, final PlayItem playItem, final int startPlayPosition, final PlayAction callback) {
        final PlayerService player = HMApp.getPlayer();
        if (player == null || book == null || playItem == null) {
            return;
        }
        VirtualResult anchor;
        // A cached anchor is trusted only for the book the player already holds; for a different
        // book it is cleared, so the previous book's anchor is not carried over.
        if (book.equals(player.getCurrentBook())) {
            anchor = player.getAnchor();
        } else {
            player.setAnchor((VirtualResult) null);
            anchor = null;
        }
        // The play item is set before the anchor is resolved, so it stays set even if loading
        // later fails or is canceled.
        player.setPlayItem(playItem);
        // Shared end point of every branch below; nothing plays until onConfirm(true) is called.
        final CellularDialog.ConfirmCallback playCallback = new CellularDialog.ConfirmCallback() {
            @Override
            public void onConfirm(boolean isConfirm) {
                if (isConfirm) {
                    // Reads the anchor from the player at confirm time, not from the enclosing
                    // local, so an anchor set later by onResultDownloaded is the one saved and
                    // played. It is dereferenced, so the player must hold an anchor by now.
                    VirtualResult anchor = player.getAnchor();
                    Logging.d("anchor", "书籍：" + book.desc() + "使用主播：" + anchor.virtualAnchor.name + "(" + anchor.virtualAnchor.id + ")");
                    //保存书籍使用的主播
                    AnchorPreferences.getInstance().saveLastUsedAnchor(book, anchor);
                    callback.play(player, startPlayPosition);
                    //播放时切换状态
                    PreferenceConfig.setBookListen(book, false);
                } else {
                    ReadingView readingView = readingViewRef.get();
                    if (readingView != null) {
                        readingView.onPlayCanceled();
                    }
                }
            }
        };
        if (anchor == null) {
            //没有缓存的主播
            BookAnchorPresenter.ResultCallback resultCallback = new BookAnchorPresenter.ResultCallback() {
                @Override
                public void onResult(VirtualResult result) {
                    // When the result replaces the old anchor, this only shows a toast or logs;
                    // playback itself waits for onResultDownloaded.
                    if (VirtualAnchorHelper.isPendingSwitch(book, result)) {
                        handleLoadedAnchor(result);
                    }
                    ReadingView readingView = readingViewRef.get();
                    if (readingView != null) {
                        readingView.onAnchorLoaded(result);
                    }
                }

                @Override
                public void onResultDownloaded(VirtualResult result, boolean isVirtual) {
                    ReadingView readingView = readingViewRef.get();
                    if (readingView != null) {
                        readingView.onAnchorLoaded(result);
                    }
                    // Set on the player before confirming, because playCallback reads the anchor
                    // back from the player.
                    player.setAnchor(result);
                    // A replacement goes through the per-kind network checks; the book's own
                    // anchor only gets the cellular tip.
                    if (VirtualAnchorHelper.isPendingSwitch(book, result)) {
                        resolveAnchorPlayback(result, playCallback);
                    } else {
                        notifyNetworkTip(book, result, playCallback);
                    }
                }

                @Override
                public void onError(Exception exception) {
                    // A failed load ends as a canceled play for the view; no playback is
                    // attempted.
                    ReadingView readingView = readingViewRef.get();
                    if (readingView != null) {
                        readingView.onPlayCanceled();
                    }
                }
            };
            BookAnchorPresenter presenter = new BookAnchorPresenter();
            presenter.setCallback(resultCallback);
            // The dialog downloader is attached only while the activity is still alive.
            if (this.activityRef.get() != null) {
                // The runnable reports cancellation to the view in the same way a declined dialog
                // does.
                presenter.setDownloader(AnchorDownloadFactory.createDialogDownloader(this.activityRef.get(), new Runnable() {
                    @Override
                    public void run() {
                        ReadingView readingView = readingViewRef.get();
                        if (readingView != null) {
                            readingView.onPlayCanceled();
                        }
                    }
                }));
            }
            presenter.loadLastAnchor(book);
        } else if (VirtualAnchorHelper.isPendingSwitch(book, anchor)) {
            // A cached anchor that is a pending replacement goes through the same checks as one
            // just downloaded.
            resolveAnchorPlayback(anchor, playCallback);
        } else {
            // The book's own anchor, still in the player: played as a loaded one is, not as a replacement.
            notifyNetworkTip(book, anchor, playCallback);
        }
    }

    /**
     * After the null checks every branch confirms playback. The only extra step is a toast shown
     * once, for a non-offline anchor on a cellular connection; the preference is then cleared so
     * it is not shown again.
     */
    private void notifyNetworkTip(IBook book, VirtualResult loadedAnchor, final CellularDialog.ConfirmCallback playCallback) {
        if (book == null || loadedAnchor == null || playCallback == null) {
            return;
        }
        if (loadedAnchor.identifierInfo.isOffline()) {
            playCallback.onConfirm(true);
        } else {
            final Activity activity = activityRef.get();
            if (activity == null) {
                playCallback.onConfirm(true);
            } else {
                playCallback.onConfirm(true);
                if (AnchorPreferences.getInstance().isOnlineAnchorTipOnCellular() && IflyHelper.isMobileConnect(activity)) {
                    HMToast.show(activity, activity.getString(R.string.online_need_network_tip));
                    AnchorPreferences.getInstance().setOnlineAnchorTipOnCellular(false);
                }
            }
        }
    }

    /**
     * Only informs the user; an online result needs nothing at this stage.
     */
    private void handleLoadedAnchor(VirtualResult result) {
        if (result.identifierInfo.isOffline()) {
            handleOfflineAnchor(result);
        } else if (result.identifierInfo.isDis()) {
            handleDisAnchor(result);
        }
    }

    /**
     * Wi-Fi shows the replacement toast, cellular stays silent, and with no connection the
     * resource cannot be fetched, so it is only logged.
     */
    private void handleOfflineAnchor(VirtualResult result) {
        if (IflyHelper.isWifiConnect(HMApp.getApp())) {
            showAnchorOfflineToast();
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) {
            //do nothing
        } else {
            Logging.e("anchor", "之前使用的主播下线了，替补离线主播资源未下载。当前是无网状态，无法下载资源文件");
        }
    }

    private void handleDisAnchor(VirtualResult result) {
        if (IflyHelper.isWifiConnect(HMApp.getApp())) {
            showAnchorOfflineToast();
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) {
            //do nothing
        } else {
            Logging.e("anchor", "之前使用的主播下线了，替补分布式主播资源未下载。当前是无网状态，无法下载资源文件");
        }
    }

    /**
     * Online, offline and "dis" results each go to their own handler. A result that matches none
     * of the three never reaches playCallback.
     */
    private void resolveAnchorPlayback(VirtualResult result, CellularDialog.ConfirmCallback playCallback) {
        if (result.identifierInfo.isOnline()) {
            playOnlineAnchorFallback(result, playCallback);
        }
        if (result.identifierInfo.isOffline()) {
            playOfflineAnchor(result, playCallback);
        } else if (result.identifierInfo.isDis()) {
            playDisAnchor(result, playCallback);
        }
    }

    /**
     * Wi-Fi: toast and play. Cellular: the dialog's answer goes straight to playCallback, and if
     * the activity is gone it plays without asking. No connection: only logged, and playCallback
     * is not called.
     */
    private void playOnlineAnchorFallback(VirtualResult result, CellularDialog.ConfirmCallback playCallback) {
        if (IflyHelper.isWifiConnect(HMApp.getApp())) {
            showAnchorOfflineToast();
            playCallback.onConfirm(true);
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) {
            Activity activity = activityRef.get();
            if (activity == null) {
                playCallback.onConfirm(true);
            } else {
                CellularDialog.show(activity, R.string.play_audio_under_cellular_title, "原主播已经下线，已为你选择其它优质主播朗读。当前非WiFi网络，是否允许用流量播放？", playCallback);
            }
        } else {
            Logging.e("anchor", "之前使用的主播下线了，替补在线主播在无网状态无法播放");
        }
    }

    /**
     * An offline anchor always plays, even without a network; any connection also shows the
     * replacement toast.
     */
    private void playOfflineAnchor(VirtualResult result, CellularDialog.ConfirmCallback playCallback) {
        if (IflyHelper.isWifiConnect(HMApp.getApp())) {
            showAnchorOfflineToast();
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) {
            showAnchorOfflineToast();
        } else {
            Logging.d("anchor", "之前使用的主播下线了，替补离线主播在无网状态还可以正常播放");
        }
        playCallback.onConfirm(true);
    }

    /**
     * Same network rules as the online fallback: Wi-Fi plays after a toast, cellular asks through
     * the dialog, and no connection only logs.
     */
    private void playDisAnchor(VirtualResult result, CellularDialog.ConfirmCallback playCallback) {
        if (IflyHelper.isWifiConnect(HMApp.getApp())) {
            showAnchorOfflineToast();
            playCallback.onConfirm(true);
        } else if (IflyHelper.isMobileConnect(HMApp.getApp())) {
            Activity activity = activityRef.get();
            if (activity == null) {
                playCallback.onConfirm(true);
            } else {
                CellularDialog.show(activity, R.string.play_audio_under_cellular_title, "原主播已经下线，已为你选择其它优质主播朗读。当前非WiFi网络，是否允许用流量播放？", playCallback);
            }
        } else {
            Logging.e("anchor", "之前使用的主播下线了，替补分布式主播在无网状态无法播放");
        }
    }

    private void showAnchorOfflineToast() {
        // The cast requires the activity given to the constructor to be an HMBaseActivity; any
        // other Activity throws ClassCastException here.
        HMBaseActivity activity = (HMBaseActivity) activityRef.get();
        if (activity != null) {
            activity.showToast("原主播已下线，已为你选择最优主播朗读");
        }
    }

    /**
     * Lets callers decide how playback starts once the anchor is confirmed; position is the
     * startPlayPosition passed to switchAnchorWithCallback.
     */
    public interface PlayAction {
        void play(PlayerService player, int position);
    }
}
