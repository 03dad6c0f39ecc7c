/*
 * Loads pages of books into a load-more list view through a CatalogPresenter. loadBooks asks for
 * one page using the view's page start and size, and hands the result to the callback built by the
 * LoadMoreHelper base.
 */
package com.alnedex.hmreader.app.biz.book.store.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.framework.ILoadMoreListView;
import com.alnedex.hmreader.app.base.a.LoadMoreHelper;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.catalog.data.remote.CatalogPresenter;

import java.util.List;

/**
 * 书籍列表加载
 *
 */

public class BookListPresenter extends LoadMoreHelper<Book> {

    private CatalogPresenter catalogPresenter;

    public BookListPresenter(ILoadMoreListView<Book> listView) {
        super(listView);
        catalogPresenter = new CatalogPresenter();
    }

    @Override
    protected ActionCallback<List<Book>> createCallback() {
        return super.createCallback();
    }

    public void loadBooks() {
        // The page bounds come from the list view each call, so the view must have advanced its
        // page start before the next load.
        catalogPresenter.loadBookList(listView.getPageStart(), listView.getPageSize(), createCallback());
    }

}
