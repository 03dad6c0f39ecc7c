/*
 * Drives one reading-playback session for a book through a small state machine. The constructor
 * records the start chapter and offset and sets state 1. prepare/play runs a content-preparation
 * step for EPUB books (state 3) and then an asynchronous availability check (state 2) that ends in
 * ready (5) with onReady, or failed (4) with onError. Subclasses supply the check, the view and
 * the player event handlers. Once the session is ready and sync is enabled, playAtPosition and the
 * anchor helpers move the shared PlayerService from HMApp to a reading position or anchor.
 */
package com.alnedex.hmreader.app.biz.converter.playback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookType;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloadFactory;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.BookAnchorPresenter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.support.AnchorSwitcher;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadingView;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public abstract class AbstractPlaybackController {

    protected IBook book;
    protected int startChapter;
    protected int startOffset;
    /**
     * When false, playAtPosition returns at once; disableSync is the only code shown that changes
     * it, and nothing shown sets it back to true.
     */
    protected boolean syncEnabled = true;
    // 1: created, 2: checking, 3: preparing book content, 4: failed, 5: ready
    private int playState;

    protected AbstractPlaybackController(IBook book, int startChapter, int startOffset) {
        this.book = book;
        this.startChapter = startChapter;
        this.startOffset = startOffset;
        playState = 1;
        // The hook runs from the base constructor, so a subclass override executes before the
        // subclass's own field initializers and constructor body.
        onInit();
    }

    protected void onInit() {}

    public void play() {
        prepare(true);
    }

    @SuppressLint("CheckResult")
    public void prepare(final boolean play) {
        if (book.getType() == BookType.BOOK_TYPE_EPUB) {
            playState = 3;
            // The success flag is not read, so the availability check runs whether or not
            // preparation succeeded. The default onDownloadCallback never calls back, so an EPUB
            // book stays in state 3 unless a subclass invokes the callback.
            onDownloadCallback(new BookReadModel.PrepareCallback() {
                @Override
                public void onPrepared(boolean success) {
                    checkAndPlay(play);
                }
            });
        } else {
            checkAndPlay(play);
        }
    }

    private void checkAndPlay(final boolean play) {
        playState = 2;
        // The returned Disposable is dropped, hence the CheckResult suppression. A true result
        // sets state 5 and calls onReady(play), false sets 4 and calls onError(null), and an error
        // sets 4 and calls onError(e). Which thread these run on depends on the Observable the
        // subclass returns.
        checkAvailability()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            playState = 5;
                            onReady(play);
                        } else {
                            playState = 4;
                            // A null Throwable tells onError that the check answered false rather
                            // than failing with an exception.
                            onError(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        playState = 4;
                        onError(e);
                    }
                });
    }

    protected abstract Observable<Boolean> checkAvailability();

    protected abstract void onError(Throwable e);

    protected void onDownloadCallback(BookReadModel.PrepareCallback callback) {}

    protected abstract void onReady(boolean play);

    public abstract View createView();

    public abstract void onPlayStarted();

    public abstract void onProgress(boolean playing, long pausePosition, long pageId);

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onSeek(int chapterIndex);

    protected abstract void onChapterChanged(int chapterIndex);

    public abstract void onNewIntent(Intent intent);

    protected abstract boolean canPlay();

    public void playAtPosition(ReadingView readingView, int position) {
        // Requests made before prepare reaches state 5, or after disableSync, are ignored without
        // any callback.
        if (getState() != 5 || !syncEnabled) {
            return;
        }
        PlayItem playItem = null;
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            playItem = player.getPlayItem();
        }

        // Without a current PlayItem on the shared player there is nothing to reposition.
        if (playItem == null) {
            return;
        }
        AnchorSwitcher anchorSwitcher = new AnchorSwitcher(readingView.getActivity(), readingView);
        anchorSwitcher.switchAnchorWithCallback(book, playItem, position, new AnchorSwitcher.PlayAction() {
            @Override
            public void play(PlayerService playerService, int readablePosition) {
                // A negative chapter index means no chapter change is reported to
                // onChapterChanged.
                int chapterIndex = playerService.playNewPosition(readablePosition, true);
                if (chapterIndex >= 0) {
                    onChapterChanged(chapterIndex);
                }
            }
        });
    }

    public void handleIntent(Intent intent) {
    }

    public void handleIntentWithBook(Intent intent, Book book, int mode) {
    }

    public int getState() {
        return playState;
    }

    public final void applyAnchorResult(VirtualResult anchorResult) {
        PlayerService player = HMApp.getPlayer();
        if (player == null) {
            return;
        }
        player.setAnchor(anchorResult);
        // The player receives the anchor even when it is null or invalid, but only a non-null,
        // valid result is saved as the book's last-used anchor.
        if (book != null && anchorResult != null && anchorResult.isValid()) {
            AnchorPreferences.getInstance().saveLastUsedAnchor(book, anchorResult);
        }
        // A player in state 0 is rebuilt before its state is read again. Afterwards, states 0, 1
        // or 5 count as started and trigger onPlayStarted.
        if (player.getPlayState() == 0) {
            player.recreatePlayer();
        }
        int state = player.getPlayState();
        if ((state == 1) || (state == 5) || (state == 0)) {
            onPlayStarted();
        }
    }

    /**
     * Loads the book's last anchor through a silent downloader, and every result updates
     * readingView. A downloaded result also replaces the player's anchor when the player has none
     * or isSameResult reports a difference. Errors are swallowed.
     */
    void startAnchorSync(final ReadingView readingView) {
        BookAnchorPresenter.ResultCallback callback = new BookAnchorPresenter.ResultCallback() {
            @Override
            public void onResult(VirtualResult anchorResult) {
                readingView.onAnchorChanged(anchorResult);
            }

            @Override
            public void onResultDownloaded(VirtualResult anchorResult, boolean playImmediately) {
                readingView.onAnchorChanged(anchorResult);
                PlayerService player = HMApp.getPlayer();
                if (player != null) {
                    VirtualResult currentAnchor = player.getAnchor();
                    if (currentAnchor == null || !VirtualAnchorHelper.isSameResult(anchorResult, currentAnchor)) {
                        player.setAnchor(anchorResult);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }
        };
        BookAnchorPresenter anchorPresenter = new BookAnchorPresenter();
        anchorPresenter.setDownloader(AnchorDownloadFactory.createSilentDownloader());
        anchorPresenter.setCallback(callback);
        anchorPresenter.loadLastAnchor(book);
    }

    public void disableSync() {
        this.syncEnabled = false;
    }
}
