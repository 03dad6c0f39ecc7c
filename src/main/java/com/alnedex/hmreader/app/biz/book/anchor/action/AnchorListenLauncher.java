/*
 * Starts listen mode with a chosen anchor voice, taken either from a user voice converted to a
 * VirtualResult or from a VirtualResult directly. listenAnchor keeps the player's current book
 * only if it is a Book, and otherwise falls back to the last-listened book from
 * ShortcutEntranceConfig. openListen then opens the recommendation screen when no Book is found.
 * When a Book is found, it sets the anchor on the player, saves it as that book's last used anchor
 * and opens the listen screen. Before that, ensureBookInfo makes sure the book's details have been
 * queried once per book id, tracked in the shared HMBaseActivity.QUERIED_BOOKS set.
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
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorVoiceManager;
import com.alnedex.hmreader.app.biz.book.detail.callback.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.reading.support.ReadingCacheFactory;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.store.ui.RecommendListenBookActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ShortcutEntranceConfig;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import io.reactivex.functions.Consumer;

public class AnchorListenLauncher {
    /**
     * Handle of the pending book detail query; each ensureBookInfo call cancels and clears the
     * previous one before deciding whether to start a new one.
     */
    private CallHandler queryHandler;
    private HMBaseActivity activity;
    private Bundle logBundle;

    public AnchorListenLauncher(HMBaseActivity activity) {
        this.activity = activity;
        // Captured once at construction and passed unchanged to whichever screen is finally
        // opened.
        logBundle = activity.getLogBundle();
    }

    public void listenUserVoice(HMUserVoice voice) {
        listenAnchor(AnchorVoiceManager.convertToVirtualResult(voice));
    }

    public void listenVirtual(VirtualResult virtual) {
        listenAnchor(virtual);
    }

    /**
     * Does nothing when result is null or no player is available. The lint suppression covers the
     * subscription returned by getLastListenBook, which is not kept.
     */
    @SuppressLint("CheckResult")
    private void listenAnchor(final VirtualResult result) {
        if (result != null) {
            final PlayerService player = HMApp.getPlayer();
            if (player != null) {
                IBook book = player.getCurrentBook();
                if (!(book instanceof Book)) {
                    Logging.d("MyTabAnchorClickListener", "当前书籍不是在线书籍，因此必须到推荐界面去");
                    book = null;
                }
                if (book == null) {
                    ShortcutEntranceConfig.getInstance()
                            .getLastListenBook()
                            .subscribe(new Consumer<IBook>() {
                                @Override
                                public void accept(IBook iBook) throws Exception {
                                    // The last-listened book must also be a Book; anything else
                                    // becomes null so openListen sends the user to the
                                    // recommendation screen.
                                    if (!(iBook instanceof Book)) {
                                        iBook = null;
                                    }
                                    openListen(iBook, result, logBundle);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A failed lookup is treated like no book found, so the user
                                    // still reaches the recommendation screen with the chosen
                                    // anchor.
                                    openListen(null, result, logBundle);
                                }
                            });
                } else {
                    openListen(book, result, logBundle);
                }
            }
        }
    }

    /**
     * A null book selects the recommendation screen; for a Book, the player work is deferred until
     * ensureBookInfo calls back, which may happen at once or after a network query.
     */
    private void openListen(final IBook ibook, final VirtualResult result, final Bundle logBundle) {
        if (ibook == null) {
            RecommendListenBookActivity.startRecommendForListen(activity, result, logBundle);
        } else {
            final PlayerService player = HMApp.getPlayer();
            if (player != null) {
                if (ibook instanceof Book) {
                    Book book = (Book) ibook;
                    ensureBookInfo(book, new Runnable() {
                        @Override
                        public void run() {
                            Book book = (Book) ibook;
                            FileLogger.getInstance().d("lwzhou",
                                    "listen book from shelf >>> name:" + book.name +
                                            ", id:" + book.id + ", chapter:" + book.listenAudioChapterId);
                            // Only a book with text is opened; otherwise a toast is shown and the
                            // anchor is neither set on the player nor saved for the book.
                            if (book.hasText()) {
                                player.setAnchor(result);
                                updateAnchorInfo(book, result);
                                BookReadListenActivity.listenBook(activity, book, "from_shortcut", logBundle);
                            } else {
                                activity.showToast(R.string.off_the_shelf_by_publisher);
                            }
                        }
                    });
                } else {
                    player.setAnchor(result);
                    updateAnchorInfo(ibook, result);
                    BookReadListenActivity.listenBook(activity, ibook, "from_shortcut", logBundle);
                }
            }
        }
    }

    /**
     * onReady runs in every outcome: synchronously for a known id, after a successful query, or
     * after an error, so listening never waits on a failed detail lookup.
     */
    private void ensureBookInfo(final Book book, final Runnable onReady) {
        if (queryHandler != null) {
            queryHandler.cancel();
            queryHandler = null;
        }

        // An id enters the set only after a successful detail response, so failed queries are
        // retried on the next call.
        if (HMBaseActivity.QUERIED_BOOKS.contains(book.getBookId())) {
            onReady.run();
        } else {
            queryHandler = ReadingCacheFactory.createHandlerFactory(new BookDetailCallback() {
                @Override
                public void showLoading() {
                    activity.showLoadingView();
                }

                @Override
                public void showDetail(BookDetailInfo bookDetailInfo, DiscountInfo discountInfo) {
                    if (bookDetailInfo != null && bookDetailInfo.getBook() != null) {
                        HMBaseActivity.QUERIED_BOOKS.add(book.getBookId());
                        HMBaseActivity.updateBookInfo(book, bookDetailInfo.getBook());
                        onReady.run();
                    } else {
                        // A response with no book is routed to showError, which still runs
                        // onReady, leaving the book's fields as they were.
                        showError(new IflyException("-9999", "查询书籍信息出错"));
                    }
                }

                @Override
                public void showError(IflyException e) {
                    onReady.run();
                }

                @Override
                public void hideLoading() {
                    activity.hideLoadingView();
                }
            }).getHandler(book.getBookId());
        }
    }

    /**
     * Saves the anchor only when both arguments are non-null and voice.isValid() holds; an invalid
     * voice is logged but not stored.
     */
    public static void updateAnchorInfo(IBook book, VirtualResult voice) {
        if (voice != null && book != null) {
            Logging.d("MyTabAnchorClickListener", "正在维护听书主播信息：" + book.getBookId() + " ---> " + voice.identifierInfo.voiceName);
            if (voice.isValid()) {
                AnchorPreferences.getInstance().saveLastUsedAnchor(book, voice);
            }
        }
    }

}
