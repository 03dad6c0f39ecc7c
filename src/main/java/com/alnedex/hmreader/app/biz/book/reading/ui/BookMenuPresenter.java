/*
 * Declares empty hooks for loading books and for finished data, plus a book getter that returns
 * null, for subclasses to override.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.biz.book.bean.BookInfo;

public class BookMenuPresenter extends HMBaseFragment {
    public void loadBooks() {

    }

    public void onDataLoaded() {

    }

    public BookInfo getBookInfo() {
        return null;
    }
}
