/*
 * Holds one page of book search results: a result type, a more-results flag and the books. It also
 * defines string codes for filtering searches by book type.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.bean.Book;

import java.util.ArrayList;

@Keep
public class RespSearchBook {
    /**
     * @see #TYPE_HAS_COPY_RIGHTS
     * @see #TYPE_SOURCE_STIES
     */
    private int type;

    /**
     * The two values defined for type.
     */
    public static final int TYPE_HAS_COPY_RIGHTS = 1;
    public static final int TYPE_SOURCE_STIES = 2;
    /**
     * 是否还有更多
     */
    private int hasMore;
    private ArrayList<Book> books;

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }

    public int getType() {
        return type;
    }

    public ArrayList<Book> getBooks() {
        return books;
    }

    /**
     * Only the value 1 means more results; 0 and any other value read as none.
     */
    public boolean hasMore() {
        return hasMore == 1;
    }


    /**
     * String codes for filtering by book type, separate from the int result types above.
     */
    public static final String ALL_BOOK_TYPE = "";

    public static final String VIP_BOOK_TYPE = "2";

    public static final String NO_VIP_BOOK_TYPE = "0";

    public static final String VIP_FREE_BOOK_TYPE = "1";
}
