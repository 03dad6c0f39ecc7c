/*
 * Loads a book's bookmarks from a BookmarkSource and shows them on a BookmarkView, and syncs a
 * book before reporting a bookmark back. The no-argument constructor uses DefaultBookmarkSource.
 * During loading the view is fetched again at each step and skipped when it is null, so a detached
 * view simply gets no calls.
 */
package com.alnedex.hmreader.app.biz.book.catalog.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog.model.data.BookmarkSource;
import com.alnedex.hmreader.app.biz.book.catalog.model.data.DefaultBookmarkSource;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class BookmarkPresenter extends BasePresenter<BookmarkPresenter.BookmarkView> {
    private final BookmarkSource bookmarkSource;

    public BookmarkPresenter(BookmarkSource bookmarkSource) {
        this.bookmarkSource = bookmarkSource;
    }

    public BookmarkPresenter() {
        this(new DefaultBookmarkSource());
    }

    public interface BookmarkView {

        void showLoading();

        void showEmpty();

        void showBookmarks(List<Bookmark> bookmarkList);

        void hideLoading();

        void onBookmarkSynced(IBook book, Bookmark bookmark);
    }

    @SuppressLint("CheckResult")
    public void loadBookmarks(final IBook book) {
        // A null book returns at once without any view call, so no loading state is shown.
        if (book == null) {
            return;
        }

        bookmarkSource.loadBookmarks(book.getBookId())
                .doOnSubscribe((Disposable disposable) -> {
                    BookmarkView view = getView();
                    if (view != null) {
                        view.showLoading();
                    }
                })
                .doFinally(() -> {
                    BookmarkView view = getView();
                    if (view != null) {
                        view.hideLoading();
                    }
                })
                .subscribe((List<Bookmark> bookmarkList) -> {
                    BookmarkView view = getView();
                    if (view != null) {
                        // Bookmarks are shown only when ListUtils counts the list as non-empty;
                        // otherwise the empty state is shown.
                        if (ListUtils.isNotEmpty(bookmarkList)) {
                            view.showBookmarks(bookmarkList);
                        } else {
                            view.showEmpty();
                        }
                    }
                }, (Throwable t) -> {
                    // Errors also show the empty state, so a failed load looks the same as a book
                    // with no bookmarks.
                    BookmarkView view = getView();
                    if (view != null) {
                        view.showEmpty();
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void syncBookmark(final IBook book , final Bookmark bookmark) {
        // onBookmarkSynced is called whether the sync succeeds or fails, so the caller always gets
        // its book and bookmark back.
        BookShelfModules.getInstance().syncBook(book)
                .subscribe((DTO<RxVoid> dto) -> {
                    getView().onBookmarkSynced(book , bookmark);
                } , (Throwable t) -> {
                    getView().onBookmarkSynced(book , bookmark);
                });
    }
}
