/*
 * Resolves a book's latest chapter count: when the bookshelf holds the book as a Book, its count
 * is used; otherwise a count cached in a private SharedPreferences file is used, and that count
 * expires after an hour. getLatestChapterCount emits one DTO on the single scheduler. Cached
 * counts sit under text or audio keys, each paired with a timestamp key; here they are read, or
 * cleared when stale.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LatestChapterCountStore {

    /**
     * Null until the first getPrefs call, so read it only through that method.
     */
    private static SharedPreferences latestChapterCountPrefs;

    public static Observable<DTO<Integer>> getLatestChapterCount(final IBook book){
        return  BookShelfModules.getInstance().findBookById(book.getBookId())
                .map(new Function<IBook, DTO<Book>>() {
                    // A shelf entry that is not a Book gives null data, the same as a book that is
                    // not on the shelf.
                    @Override
                    public DTO<Book> apply(IBook shelfBook) throws Exception {
                        // The shelf answers with an error when the book is not on it.
                        return new DTO<Book>().setData(shelfBook instanceof Book ? (Book) shelfBook : null);
                    }
                }).onErrorReturnItem(new DTO<Book>())
                .flatMap(new Function<DTO<Book>, ObservableSource<DTO<Integer>>>() {
                    // Both the empty DTO from error recovery and null shelf data fall back to the
                    // cached text count.
                    @Override
                    public ObservableSource<DTO<Integer>> apply(DTO<Book> bookDTO) throws Exception {
                        DTO<Integer> count = new DTO<>();
                        if (bookDTO.data == null) {
                            count.setData(getCachedChapterCount(book.getBookId(), true));
                        } else {
                            count.setData(bookDTO.data.getLatestChapterCount());
                        }
                        return Observable.just(count);
                    }
                }).subscribeOn(Schedulers.single());

    }

    private static String buildTextKey(String bookId) {
        return "text." + bookId;
    }

    private static String buildTextTimeKey(String bookId) {
        return "text.time." + bookId;
    }

    private static String buildAudioKey(String bookId) {
        return "audio." + bookId;
    }

    private static String buildAudioTimeKey(String bookId) {
        return "audio.time." + bookId;
    }

    /**
     * Example: a count stored at time T and read at T + 3,600,001 ms is over the 3,600,000 ms
     * limit, so both keys are removed and 0 is returned; a never-stored timestamp reads as 0,
     * which also gives 0.
     */
    private static int getCachedChapterCount(String bookId, boolean isText) {
        int chapterCount = 0;
        String chapterCountKey;
        String chapterCountTimeKey;
        if (isText) {
            chapterCountKey = buildTextKey(bookId);
            chapterCountTimeKey = buildTextTimeKey(bookId);
        } else {
            chapterCountKey = buildAudioKey(bookId);
            chapterCountTimeKey = buildAudioTimeKey(bookId);
        }
        long lastTime = getPrefs().getLong(chapterCountTimeKey, 0);
        // Exactly one hour still counts as fresh, because the comparison is strict.
        if (System.currentTimeMillis() - lastTime > 1000 * 3600) {
            getPrefs().edit().remove(chapterCountKey).remove(chapterCountTimeKey).apply();
        } else {
            chapterCount = getPrefs().getInt(chapterCountKey, 0);
        }
        return chapterCount;
    }

    /**
     * Same double-checked lazy opening as BookBuyStatusStore, here locked on this class.
     */
    private static SharedPreferences getPrefs() {
        if (latestChapterCountPrefs == null) {
            synchronized (LatestChapterCountStore.class) {
                if (latestChapterCountPrefs == null) {
                    latestChapterCountPrefs = HMApp.getApp().getSharedPreferences("book.latest.chapter.count", Context.MODE_PRIVATE);
                }
            }
        }
        return latestChapterCountPrefs;
    }
}
