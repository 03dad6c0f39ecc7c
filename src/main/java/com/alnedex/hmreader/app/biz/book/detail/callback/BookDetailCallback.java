package com.alnedex.hmreader.app.biz.book.detail.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.detail.presenter.BookDetailLoader;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;

/**
 * Receives the stages of a book detail query made by {@link BookDetailLoader}.
 */
public interface BookDetailCallback {

    void showLoading();

    void hideLoading();

    /**
     * discountInfo is null unless the book is VIP-discounted or VIP-free and its discount query
     * answered.
     */
    void showDetail(BookDetailInfo detailInfo, DiscountInfo discountInfo);

    void showError(IflyException exception);
}
