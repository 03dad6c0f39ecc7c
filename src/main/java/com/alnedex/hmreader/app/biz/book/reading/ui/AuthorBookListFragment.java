/*
 * Lists the books of one author in a NoScrollListView. newInstance puts the author id into the
 * fragment arguments. loadBooks hands this fragment to a new BookListLoader and asks for
 * authorId's list with the fixed strings "1" and "100". The loader's showBooks callback passes the
 * result to bindBooks, which either installs a fresh BookListAdapter or reveals emptyView.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.widget.NoScrollListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.support.BookListLoader;
import com.alnedex.hmreader.app.biz.book.reading.view.BookListView;

import java.util.List;

public class AuthorBookListFragment extends HMBaseFragment implements BookListView {

    NoScrollListView bookListView;

    TextView emptyView;

    BookListLoader presenter;

    BookListAdapter adapter;

    String authorId;

    public static AuthorBookListFragment newInstance(String authorId) {
        AuthorBookListFragment fragment = new AuthorBookListFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("authorId", authorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    void loadBooks() {
        presenter = new BookListLoader(this);
        presenter.loadBookList(authorId, "1", "100");
    }

    /**
     * The empty view shows for a null or empty list, and emptyView is never hidden again.
     */
    public void bindBooks(List<Book> books) {
        // A non-empty list replaces the adapter on every call. If bookListView is null, the list
        // is dropped, and because it is non-empty it does not reach the empty branch either.
        if (books != null && !books.isEmpty() && bookListView != null) {
            adapter = new BookListAdapter(getContext(), books, R.layout.activity_author_book_list_item);
            bookListView.setAdapter(adapter);
        } else if (books == null || books.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showBooks(List<Book> books) {
        bindBooks(books);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showEmpty() {
    }
}
