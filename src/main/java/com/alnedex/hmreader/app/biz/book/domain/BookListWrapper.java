/*
 * Serializable holder for a list of books, kept as a plain data object.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.bean.Book;

import java.io.Serializable;
import java.util.List;

@Keep
public class BookListWrapper implements Serializable {
    public List<Book> books;
}
