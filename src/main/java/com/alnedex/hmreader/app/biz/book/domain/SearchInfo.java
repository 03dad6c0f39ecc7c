/*
 * Wraps one search-list entry in one of four forms. Each constructor stores one payload and sets
 * showType to the matching TYPE_ constant, so a list can tell the forms apart. Only the field for
 * that form is set; the other payload fields stay null.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.bean.Book;

@Keep
public class SearchInfo {
    //分开的是否需要显示 0是本地数据库的数据接口;1是联网数据接口;2是有声,文本;3 是有声,有声,有声
    public int showType = 0;
    public static final int TYPE_BOOK = 0;
    public static final int TYPE_SERCHER_REMIND = 1;
    public static final int TYPE_SERCHER_MORE_SIGN_BOOK = 2;
    public static final int TYPE_SERCHER_MORE_POLYMERIZATION_BOOK = 3;

    public Book book;
    public SearchInfoFromNet searchInfoFromNet;
    public SearchMoreSignBook searchMoreSignBook;
    public SearchMorePolymerizationBook searchMorePolymerizationBook;

    public SearchInfo(Book book) {
        this.book = book;
        showType = TYPE_BOOK;
    }

    /**
     * showType is set even when the argument is null, so an entry's form comes from the
     * constructor chosen.
     */
    public SearchInfo(SearchInfoFromNet searchInfoFromNet) {
        this.searchInfoFromNet = searchInfoFromNet;
        showType = TYPE_SERCHER_REMIND;
    }

    public SearchInfo(SearchMoreSignBook searchMoreSignBook) {
        this.searchMoreSignBook = searchMoreSignBook;
        showType = TYPE_SERCHER_MORE_SIGN_BOOK;
    }
    public SearchInfo(SearchMorePolymerizationBook searchMorePolymerizationBook) {
        this.searchMorePolymerizationBook = searchMorePolymerizationBook;
        showType = TYPE_SERCHER_MORE_POLYMERIZATION_BOOK;
    }
}
