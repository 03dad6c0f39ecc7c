package com.alnedex.hmreader.app.biz.converter.playback;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.lab.bean.Range;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItemFactory;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.support.AnchorSwitcher;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadingView;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookLoader;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;
import com.alnedex.hmreader.app.biz.converter.text.TextConverter;
import com.alnedex.hmreader.common.storage.FileManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Desc: 听书效果封装（EPUB：在线 type 3，本地 type 4）。The player plays the book spine by spine
 * through the EPUB play items (PlayItemFactory.createPlayItemByType), and the page shows the spine
 * that they broadcast; chapter indexes count from 1 (spine + 1), as in the EPUB reader.
 */
public class EPubListenPresenter extends ListenPresenter {
    private StreamEPubBook epubBook;

    public EPubListenPresenter(ReadingView view, IBook book, int startChapter, int startOffset) {
        super(view, book, startChapter, startOffset);
    }

    /**
     * An online EPUB is listened to once its file is on the device; until then it is fetched as the
     * whole-book download does it.
     */
    @Override
    protected void onDownloadCallback(final BookReadModel.PrepareCallback callback) {
        // A file already on the device means no fetch and no loading indicator.
        if (FileManager.findEpubFile(book.getBookId()).exists()) {
            callback.onPrepared(true);
            return;
        }
        view.showLoading();
        // Only a failed fetch hides the loading indicator here.
        new BookLoader.EpubFetch((Book) book, success -> {
            if (!success) {
                view.hideLoading();
            }
            callback.onPrepared(success);
        });
    }

    /**
     * The book can be listened to when its file opens, as the play items open it.
     */
    @Override
    protected Observable<Boolean> checkAvailability() {
        // Kept in epubBook so that showSpine reuses the opened book; the prepare result maps to
        // whether it succeeded.
        epubBook = BookLoader.openEpub(book);
        return epubBook.prepare().map(error -> error.success())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void restoreFromPlayer(PlayerService player) {
        showSpine();
    }

    @Override
    protected void startPlayback(boolean canAnchorSync) {
        PlayerService player = HMApp.getPlayer();
        if (canAnchorSync) {
            // Play items are indexed by spine, so the 1-based chapter is shifted down: chapter 3
            // is spine 2.
            new AnchorSwitcher(view.getActivity(), view).switchAnchor(book, PlayItemFactory.createPlayItemByType(book, startChapter - 1), startOffset);
        } else {
            // When findMatchingPlayItem returns an item, only the text is shown and playback is
            // not restarted; without a player nothing plays.
            if (findMatchingPlayItem(book, startChapter, false) != null) {
                showSpine();
            } else if (player != null) {
                player.setPlayItem(PlayItemFactory.createPlayItemByType(book, startChapter - 1));
                player.playFrom(startOffset, false);
            }
            // Started on both inner branches, also when there is no player.
            startAnchorSync(view);
        }
        view.onChapterReady();
    }

    /**
     * The sentence is marked in the shown text by the player's second range, which counts in it. The
     * sentences of another spine (the one played before this page's chapter starts) are left aside.
     */
    @Override
    public void onNewIntent(Intent it) {
        // A missing spine index reads as -1 and is ignored like another spine's sentence.
        if (it.getIntExtra("spine.index", -1) != startChapter - 1) {
            return;
        }
        // The offset is kept for later restarts; without the extra it stays unchanged.
        startOffset = it.getIntExtra("sentence.offset", startOffset);
        // Missing range ends default to 0, giving an empty range at the start.
        view.highlightSentence(startChapter, new Range(it.getIntExtra("sentence.start2", 0), it.getIntExtra("sentence.end2", 0)));
    }

    /**
     * The player goes on to the spine that it names.
     */
    @Override
    public void handleIntent(Intent intent) {
        // The spine index becomes the chapter, so spine 4 gives chapter 5; without the extra,
        // startChapter - 1 + 1 leaves it unchanged.
        startChapter = intent.getIntExtra("spine.index", startChapter - 1) + 1;
        int offset = intent.getIntExtra("key.text.chapter.offset", -1);
        // A missing or negative offset keeps the current one.
        if (offset >= 0) {
            startOffset = offset;
        }
        showSpine();
    }

    /**
     * Shows the spine's text as TextConverter.buildShowContent builds it, under its catalog item's name.
     */
    @SuppressLint("CheckResult")
    private void showSpine() {
        // Copied so the result is shown under the chapter it was requested for, even if
        // startChapter changes meanwhile.
        final int chapter = startChapter;
        // The spine is parsed only after prepare emits; parseSpineContent takes the 0-based spine.
        epubBook.prepare().flatMap(error -> epubBook.parseSpineContent(chapter - 1))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(dto -> {
                    // Catalog item at offset 0 of the spine; without one the previous title stays.
                    EPubCatalogItem item = epubBook.offset2CatalogItem(chapter - 1, 0);
                    if (item != null) {
                        view.setTitle(item.text);
                    }
                    // A failed parse or a thrown error shows null content for the chapter.
                    view.showChapter(dto.success() ? TextConverter.buildShowContent(TextConverter.collectElements(dto.data)) : null, chapter);
                }, t -> view.showChapter(null, chapter));
    }
}
