/*
 * Lets code switch a loading state on or off and read the book list held by the implementer.
 */
package com.alnedex.hmreader.app.biz.shelf.callback;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

public interface BookListCallback {

    void setLoading(boolean loading);

    List<Book> getBooks();
}
