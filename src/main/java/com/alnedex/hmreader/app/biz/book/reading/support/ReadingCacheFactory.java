/*
 * Static factories for reading helpers: a chapter checker backed by FileManager, a bookmark
 * source, a handler factory that wraps a BookDetailCallback, and a ChapterContentCache used as the
 * CatalogListener.
 */
package com.alnedex.hmreader.app.biz.book.reading.support;

import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.catalog.model.data.BookmarkSource;
import com.alnedex.hmreader.app.biz.book.catalog.model.data.BookmarkSourceImpl;
import com.alnedex.hmreader.app.biz.book.detail.callback.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.detail.presenter.BookDetailCallHandlerFactory;
import com.alnedex.hmreader.app.biz.book.reading.catalog.ChapterChecker;
import com.alnedex.hmreader.app.biz.book.reading.catalog.CatalogListener;
import com.alnedex.hmreader.app.biz.book.reading.catalog.HandlerFactory;
import com.alnedex.hmreader.common.storage.FileManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Description : 创建缓存
 */
public class ReadingCacheFactory {

    /**
     * The factory's book argument is not captured; each check uses the book passed to that call.
     * Non-local books pass canRead when the chapter file is downloaded, and pass needsPurchase
     * when the cached chapter file is.
     */
    public static ChapterChecker createChapterFilter(IBook book) {
        return new ChapterChecker() {
            @Override
            public boolean canRead(IBook book, ICatalogItem item) {
                if (book instanceof LocalBook) {
                    return true;
                }
                return FileManager.getInstance().isChapterDownloaded(book.getBookId(), item.getChapterId());
            }

            @Override
            public boolean needsPurchase(IBook book, ICatalogItem item) {
                if (book instanceof LocalBook) {
                    return true;
                }
                return FileManager.getInstance().isCacheChapterDownloaded(book.getBookId(), item.getChapterId());
            }
        };
    }

    /**
     * Only null is invalid; nothing else about the book is checked.
     */
    public static boolean isValidBook(IBook book) {
        return book != null;
    }

    /**
     * A null book gets a stub. Its loadBookmarks wraps an empty list through RxUtils.createNull,
     * and its getChapterBookmarks returns a new empty list.
     */
    public static BookmarkSource createBookmarkSource(IBook book) {
        return isValidBook(book) ? new BookmarkSourceImpl() : new BookmarkSource() {
            @Override
            public Observable<List<Bookmark>> loadBookmarks(String bookId) {
                return RxUtils.createNull(new ArrayList<Bookmark>());
            }

            @Override
            public List<Bookmark> getChapterBookmarks(String chapterId, int chapterIndex) {
                return new ArrayList<>();
            }
        };
    }

    public static HandlerFactory createHandlerFactory(BookDetailCallback presenter) {
        return new BookDetailCallHandlerFactory(presenter);
    }

    /**
     * The payment flag is off, but ChapterContentCache still queries the book's auto-buy state to
     * decide whether to pay at all.
     */
    public static CatalogListener createChapterContentCache(IBook book) {
        return new ChapterContentCache(book, false);
    }

}
