/*
 * Carries book recommendations with a total size. The total is set separately, so nothing ties it
 * to the list's length.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class BookRecommendReturn {

    private List<BookRecommend> books;

    private int totalSize;

    public List<BookRecommend> getBooks() {
        return books;
    }

    public void setBooks(List<BookRecommend> books) {
        this.books = books;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
