/*
 * Wraps a list of BookUpdateInfo entries; the list stays null until setBooks is called.
 */
package com.alnedex.hmreader.app.biz.shelf.domain;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class BookUpdateInfoWrapper {

    private List<BookUpdateInfo> books;

    public List<BookUpdateInfo> getBooks() {
        return books;
    }

    public void setBooks(List<BookUpdateInfo> books) {
        this.books = books;
    }
}
