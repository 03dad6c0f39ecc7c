/*
 * Loads a page of an author's books through AuthorApi and maps the callback stages onto a
 * BookListView. It shows loading on start, the books on response and the empty state on failure,
 * and hides loading on finish.
 */
package com.alnedex.hmreader.app.biz.book.reading.support;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.data.remote.AuthorApi;
import com.alnedex.hmreader.app.biz.book.reading.view.BookListView;

import java.util.List;

public class BookListLoader {

    private AuthorApi bookService;

    private BookListView bookView;

    public BookListLoader(BookListView bookView) {
        this.bookView = bookView;
        bookService = new AuthorApi();
    }

    /**
     * The three arguments go to loadAuthorBooks unchanged; this method neither checks them nor
     * caches the results.
     */
    public void loadBookList(String lastDisplayId, String authorId, String sortType) {
        bookService.loadAuthorBooks(lastDisplayId, authorId, sortType, new ActionCallback<List<Book>>() {

            public void showBooks(List<Book> books) {
                if (bookView != null) {
                    bookView.showBooks(books);
                }
            }

            @Override
            public void onResponse(List<Book> response) {
                showBooks(response);
            }

            @Override
            public void onStart() {
                // onStart and onFinish call the superclass before updating the view; onResponse
                // and onFailure do not call the superclass.
                super.onStart();
                if (bookView != null) {
                    bookView.showLoading();
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                if (bookView != null) {
                    bookView.showEmpty();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (bookView != null) {
                    bookView.hideLoading();
                }
            }
        });
    }
}
