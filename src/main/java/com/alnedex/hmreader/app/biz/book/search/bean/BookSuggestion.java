/*
 * Tagged row for the search suggestion list: mType tells whether mSuggestion holds a SuggestInfo,
 * an IBook, or nothing for a header row.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.bean.SuggestInfo;

public class BookSuggestion {

    public static final int TYPE_SUGGESTION = 0;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_BOOK_HEADER = 2;

    /**
     * Readers check mType before casting mSuggestion; header rows carry null.
     */
    public final int mType;
    public final Object mSuggestion;

    private BookSuggestion(int type, Object suggestion) {
        this.mType = type;
        this.mSuggestion = suggestion;
    }

    public static BookSuggestion book(IBook book) {
        return new BookSuggestion(TYPE_BOOK, book);
    }

    public static BookSuggestion suggestion(SuggestInfo suggestInfo) {
        return new BookSuggestion(TYPE_SUGGESTION, suggestInfo);
    }

    public static BookSuggestion bookHeader() {
        return new BookSuggestion(TYPE_BOOK_HEADER, null);
    }

}
