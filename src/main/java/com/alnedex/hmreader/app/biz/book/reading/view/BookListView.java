/*
 * Display hooks for a book list: a loading indicator, the books themselves, or an empty state.
 */
package com.alnedex.hmreader.app.biz.book.reading.view;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

public interface BookListView {

    void showLoading();

    void showBooks(List<Book> books);

    void hideLoading();

    void showEmpty();
}
