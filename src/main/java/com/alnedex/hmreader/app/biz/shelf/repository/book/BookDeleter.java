/*
 * Removes books from the shelf along with the data kept for them: catalog caches, reading anchors,
 * cached chapters, purchase records and files, plus reading progress for local and web books. Each
 * public method returns at once on a null or empty list and skips null entries. The per-book
 * cleanup calls run in a loop on the caller's thread, while the repository deletes are started
 * with subscribe() and their results are not used. If the player's current book is among those
 * removed, ordinary and web books stop playback, while local books only clear the play item.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import android.annotation.SuppressLint;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.BookCatalogCache;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache2.CatalogCache;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.pay.order.AutoBuyInfoManager;
import com.alnedex.hmreader.app.biz.user.pay.order.PurchaseRecordManager;
import com.alnedex.hmreader.common.storage.FileManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BookDeleter {

    /**
     * Clears each book's caches and player state first and gathers the ids for the
     * operation-record delete. Only after BookRepository.deleteBooks emits does the flatMap pass
     * the emitted list to deleteFilesAsync, which removes directories and purchase data on an io
     * thread.
     */
    public static void deleteBooks(List<Book> books) {
        if(ListUtils.isEmpty(books)) {
            return;
        }
        List<String> bookIds = new ArrayList<>();
        for(Book book : books) {
            if(book == null) {
                continue;
            }
            bookIds.add(book.bookId);
            CatalogCache.clearCatalog(book.bookId);
            BookCatalogCache.deleteLocalCatalog((IBook) book);
            AnchorPreferences.getInstance().clearBookAnchorState(book);
            FileManager.deleteBookCache(book.getBookId(), false);
            FileManager.deleteChapterDir(book.getBookId(), false);

            // The VIP-type preference is keyed by the book id with a fixed prefix, so it has to be
            // removed per book; for example, id 1001 uses key book_vip_type_1001.
            PreferenceUtils.getInstance().remove("book_vip_type_" + book.bookId);
            // Playback is stopped only when a player exists and its current book has the same id
            // as the book being removed.
            PlayerService mediaPlayer = HMApp.getPlayer();
            if (mediaPlayer != null) {
                IBook playingBook = mediaPlayer.getCurrentBook();
                if (playingBook != null && book.bookId.equals(playingBook.getBookId())) {
                    mediaPlayer.stopPlayback();
                }
            }
        }
        //删除操作记录
        new BookOperationHelper().deleteOperations(bookIds).subscribe();
        // File cleanup is chained after the repository delete, so directories are removed for the
        // list the repository emits rather than for the input list.
        BookRepository.getInstance().deleteBooks(books)
                .flatMap(new Function<List<Book>, Observable<List<Book>>>() {
                    @Override
                    public Observable<List<Book>> apply(List<Book> books) throws Exception {
                        return deleteFilesAsync(books);
                    }
                })
                .subscribe();
    }


    /**
     * Cleans catalog caches, anchor state and reading progress for each local book, then deletes
     * all the records through LocalBookRepository in one call. No book files or cache directories
     * are touched here.
     */
    @SuppressLint("CheckResult")
    public static void deleteLocalBooks(List<LocalBook> books) {
        if(ListUtils.isEmpty(books)) {
            return;
        }
        for(LocalBook book : books) {
            if(book == null) {
                continue;
            }
            BookCatalogCache.deleteLocalCatalog(book);
            CatalogCache.clearCatalog(book.bookId);
            AnchorPreferences.getInstance().clearBookAnchorState(book);
            PlayerService mediaPlayer = HMApp.getPlayer();
            if (mediaPlayer != null) {
                IBook playingBook = mediaPlayer.getCurrentBook();
                if (playingBook != null && book.getBookId().equals(playingBook.getBookId())) {
                    mediaPlayer.setPlayItem(null);
                }
            }

            // Progress is looked up per book and deleted only when the lookup reports success with
            // non-null data; a failed or empty lookup leaves nothing to delete.
            BookProgressRepository.getInstance().getProgress((IBook) book).subscribe(new Consumer<DTO<BookProgress>>() {
                @Override
                public void accept(DTO<BookProgress> bookProgressDTO) throws Exception {
                    if (bookProgressDTO.success() && bookProgressDTO.data != null) {
                        BookProgressRepository.getInstance().deleteProgress(bookProgressDTO.data).subscribe();
                    }
                }
            });
        }
        LocalBookRepository.getInstance().deleteLocalBooks(books).subscribe();
    }

    /**
     * Deletes the web book records first, then clears each book's catalog, local cover, anchor
     * state, playback and progress.
     */
    @SuppressLint("CheckResult")
    public static void deleteWebBooks(List<WebBook> webBooks) {
        if(ListUtils.isEmpty(webBooks)) {
            return;
        }
        WebBookRepository.getInstance().deleteWebBooks(webBooks).subscribe();

        for(WebBook book : webBooks) {
            if(book == null) {
                continue;
            }
            CatalogCache.clearCatalog(book.bookId);
            String localCover = book.getCover();
            // Only a non-blank cover that is not an http URL is treated as a local file path and
            // deleted. A local cover path is removed, but an http link is left alone.
            if(StringUtils.isNotBlank(localCover) && !StringUtils.isHttpUrl(localCover)) {
                FileUtils.deleteFile(localCover);
            }
            AnchorPreferences.getInstance().clearBookAnchorState(book);
            PlayerService mediaPlayer = HMApp.getPlayer();
            if (mediaPlayer != null) {
                IBook playingBook = mediaPlayer.getCurrentBook();
                if (playingBook != null && book.getBookId().equals(playingBook.getBookId())) {
                    mediaPlayer.stopPlayback();
                }
            }

            BookProgressRepository.getInstance().getProgress((IBook) book).subscribe(new Consumer<DTO<BookProgress>>() {
                @Override
                public void accept(DTO<BookProgress> bookProgressDTO) throws Exception {
                    if (bookProgressDTO.success() && bookProgressDTO.data != null) {
                        BookProgressRepository.getInstance().deleteProgress(bookProgressDTO.data).subscribe();
                    }
                }
            });
        }
    }

    /**
     * Wraps deleteBookFiles in an Observable that runs its work on the io scheduler when
     * subscribed and delivers on the main thread; the subscription comes from the flatMap in
     * deleteBooks.
     */
    private static Observable<List<Book>> deleteFilesAsync(final List<Book> books) {
        return Observable.create(new ObservableOnSubscribe<List<Book>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Book>> e) throws Exception {
                deleteBookFiles(books);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For each book, removes purchase records and auto-buy info by id, then deletes the book
     * directory that FileManager gives for that id. Each entry is dereferenced, so the list must
     * not hold nulls.
     */
    private static void deleteBookFiles(List<Book> books) {
        //删除具体book
        for (Book book : books) {
            File bookDir = FileManager.getInstance().getBookDir(book.getBookId());
            PurchaseRecordManager.getInstance().deletePurchaseRecords(book.getBookId());
            AutoBuyInfoManager.getInstance().deleteAutoBuyInfoByBookId(book.getBookId()).subscribe();
            Logging.d("DeleteBookTask", "BOOKNAME = " + book.getName());
            FileUtils.delete(bookDir);
        }
    }
}
