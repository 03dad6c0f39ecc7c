package com.alnedex.hmreader.app.biz.book.catalog.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.config.ReadListenRecord;
import com.alnedex.hmreader.app.biz.book.catalog.model.data.BookmarkRepository;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Lists a book's bookmarks and moves the book's progress to a chosen bookmark before it is opened.
 */
public class BookmarkPresenter extends BasePresenter<BookmarkPresenter.BookmarkView> {

    public interface BookmarkView {
        void showLoading();

        void hideLoading();

        void showEmpty();

        void showBookmarks(List<Bookmark> bookmarks);

        void onBookmarkSynced(IBook book, Bookmark bookmark);
    }

    private Disposable loading;

    public void loadBookmarks(IBook book) {
        if (getView() != null) {
            getView().showLoading();
        }
        loading = BookmarkRepository.getInstance().loadBookmarks(book.getBookId()).subscribe(new Consumer<List<Bookmark>>() {
            @Override
            public void accept(List<Bookmark> bookmarks) throws Exception {
                BookmarkView view = getView();
                if (view == null) {
                    return;
                }
                view.hideLoading();
                if (ListUtils.isEmpty(bookmarks)) {
                    view.showEmpty();
                } else {
                    view.showBookmarks(bookmarks);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                BookmarkView view = getView();
                if (view != null) {
                    view.hideLoading();
                    view.showEmpty();
                }
            }
        });
    }

    /**
     * The bookmark's place becomes the book's reading progress, so the reader opens there.
     */
    public void syncBookmark(IBook book, Bookmark bookmark) {
        book.setProgress(new BookProgress(book.getBookId(), bookmark.getChapterIndex(), bookmark.getOffset(),
                Book.BOOK_READ_TYPE_READ, System.currentTimeMillis()));
        ReadListenRecord.getInstance().updateAndRecordBook(book);
        if (getView() != null) {
            getView().onBookmarkSynced(book, bookmark);
        }
    }

    @Override
    public void detachView() {
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
        super.detachView();
    }
}
