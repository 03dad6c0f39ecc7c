/*
 * Starts listening with a voice the user picked and chooses which book to read aloud. A user voice
 * is first converted to a VirtualResult. The player's current book is used, or else the last
 * listened book from the shortcut config, with web books and lookup errors counted as no book.
 * With no book the recommendation screen opens with the voice. A Book has its details queried once
 * per id before the voice is applied, saved as that book's last anchor and the listen screen
 * opened, while other IBook types go there directly.
 */
package com.alnedex.hmreader.app.biz.book.anchor.action;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorVoiceManager;
import com.alnedex.hmreader.app.biz.book.detail.callback.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.support.ReadingCacheFactory;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.store.ui.RecommendListenBookActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ShortcutEntranceConfig;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import io.reactivex.functions.Consumer;

public class AnchorListenHandler implements VoiceSelectListener {

    private HMBaseActivity activity;
    /**
     * Handle of the detail query in flight; each ensureBookDetail call cancels it, so only the
     * latest request runs its callback.
     */
    private CallHandler pendingRequest;
    /**
     * Passed unchanged to whichever screen is opened.
     */
    private Bundle launchExtras;

    public AnchorListenHandler(HMBaseActivity activity, Bundle launchExtras) {
        this.activity = activity;
        this.launchExtras = launchExtras;
    }

    @Override
    public void onUserVoiceSelected(HMUserVoice userVoice) {
        VirtualResult virtualResult = AnchorVoiceManager.convertToVirtualResult(userVoice);
        loadBookAndListen(virtualResult);
    }

    @Override
    public void onVirtualResultSelected(VirtualResult virtualResult) {
        loadBookAndListen(virtualResult);
    }

    @SuppressLint("CheckResult")
    private void loadBookAndListen(final VirtualResult result) {
        // Without a result or a player service nothing happens.
        if (null == result) {
            return;
        }
        PlayerService player = HMApp.getPlayer();
        if (null == player) {
            return;
        }
        IBook current = player.getCurrentBook();
        if (null == current) {
            //无当前朗读书籍
            ShortcutEntranceConfig shortcutConfig = ShortcutEntranceConfig.getInstance();
            // Asynchronous, so a screen opens only when the last book arrives; on error it
            // proceeds as if there were no book.
            shortcutConfig.getLastListenBook().subscribe(new Consumer<IBook>() {
                @Override
                public void accept(IBook iBook) throws Exception {
                    // 网络书籍按无书处理
                    if (iBook instanceof WebBook) {
                        iBook = null;
                    }
                    listenBook(iBook, result, launchExtras);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    listenBook(null, result, launchExtras);
                }
            });
        } else {
            listenBook(current, result, launchExtras);
        }
    }

    private void listenBook(final IBook book, final VirtualResult result, final Bundle extras) {
        if (null == book) {
            RecommendListenBookActivity.startRecommendForListen(activity, result, extras);
            return;
        }
        final PlayerService player = HMApp.getPlayer();
        if (null == player) {
            return;
        }
        // Only Book instances go through the detail query and the hasText check.
        if (book instanceof Book) {
            Book bookDb = (Book) book;
            ensureBookDetail(bookDb, new Runnable() {
                @Override
                public void run() {
                    Book bookDb = (Book) book;
                    FileLogger.getInstance().d("djtang", "listen book from shelf >>> name:" + bookDb.name + ", id:" + bookDb.id + ", chapter:"
                            + bookDb.listenAudioChapterId);
                    // A book without text gets neither the voice nor a saved anchor, only a toast.
                    if (bookDb.hasText()) {
                        player.setAnchor(result);
                        saveAnchorInfo(bookDb, result);
                        BookReadListenActivity.listenBook(activity, bookDb, "from_shortcut", extras);
                    } else {
                        activity.showToast(R.string.off_the_shelf_by_publisher);
                    }
                }
            });
        } else {
            player.setAnchor(result);
            saveAnchorInfo(book, result);
            BookReadListenActivity.listenBook(activity, book, "from_shortcut", extras);
        }
    }

    private void ensureBookDetail(final Book book, final Runnable runnable) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        // Ids already in the static QUERIED_BOOKS skip the query, and the continuation runs at
        // once on the calling thread.
        if (HMBaseActivity.QUERIED_BOOKS.contains(book.getBookId())) {
            runnable.run();
        } else {
            BookDetailCallback handler = new BookDetailCallback() {

                @Override
                public void showLoading() {
                    activity.showLoadingView();
                }

                @Override
                public void showDetail(BookDetailInfo info, DiscountInfo discountInfo) {
                    if (null != info && null != info.getBook()) {
                        // Only a successful lookup marks the id as queried and copies fresh info
                        // into the stored book, so a failed lookup is tried again on the next
                        // call.
                        HMBaseActivity.QUERIED_BOOKS.add(book.getBookId());
                        HMBaseActivity.updateBookInfo(book, info.getBook());
                        runnable.run();
                    } else {
                        showError(new IflyException("-9999", "查询书籍信息出错"));
                    }
                }

                @Override
                public void showError(IflyException e) {
                    // Errors still run the continuation, so listening goes ahead with the book's
                    // stored info and hasText decides the outcome.
                    runnable.run();
                }

                @Override
                public void hideLoading() {
                    activity.hideLoadingView();
                }
            };
            pendingRequest = ReadingCacheFactory.createHandlerFactory(handler).getHandler(book.getBookId());
        }
    }

    public static void saveAnchorInfo(IBook book, VirtualResult result) {
        if (null == result || null == book) {
            return;
        }
        Logging.d("MyTabAnchorClickListener", "正在维护听书主播信息：" + book.getBookId() + " ---> " + result.identifierInfo.voiceName);
        // The anchor is remembered for the book only when the result passes isValid; otherwise the
        // call only logs.
        if (result.isValid()) {
            AnchorPreferences.getInstance().saveLastUsedAnchor(book, result);
        }
    }
}
