/*
 * Loads a book's detail for the current user and reports it to a BookDetailCallback. getHandler
 * asks the user module for a user id through a QueryCallback. startQuery then sends the detail
 * request through CatalogPresenter and returns its Call wrapped in a NetworkHandler. When the
 * response arrives, handleDetail either shows the detail at once or first runs queryDiscount for
 * books that are discounted or free for VIP users. The discount callback shows the detail either
 * way, with a DiscountInfo on success and with null on failure.
 */
package com.alnedex.hmreader.app.biz.book.detail.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog.mvp.presenter.CatalogPresenter;
import com.alnedex.hmreader.app.biz.book.detail.callback.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.reading.catalog.HandlerFactory;
import com.alnedex.hmreader.app.biz.user.DiscountManager;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.biz.user.pay.callback.DiscountCallback;

import okhttp3.Call;

/**
 * @Description: 查询书籍详情
 */
public class BookDetailLoader implements HandlerFactory{

    /**
     * This may be null. Each callback checks it, so results that arrive with no view set are
     * dropped.
     */
    private BookDetailCallback view;
    private CatalogPresenter catalogRepository;

    public BookDetailLoader(BookDetailCallback view){
        this.view = view;

        catalogRepository = new CatalogPresenter();
    }

    @Override
    public CallHandler getHandler(final String bookId) {

        QueryCallback callback = new QueryCallback() {

            @Override
            public CallHandler startQuery(String userId) {
                // The user id comes from the user module. The okhttp Call returned here is wrapped
                // in the NetworkHandler that startQuery hands back.
                Call call = catalogRepository.queryBookDetail(bookId, userId, new ActionCallback() {

                    @Override
                    public void onResponse(Object object) {
                        // The response object is cast straight to BookDetailInfo. A null detail
                        // skips the VIP check and goes to showDetail(null, null).
                        BookDetailInfo detailInfo = (BookDetailInfo) object;
                        handleDetail(detailInfo);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if(view != null){
                            view.showLoading();
                        }
                    }

                    public void handleDetail(BookDetailInfo detailInfo) {
                        if(view != null){
                            boolean needQueryDiscount = false;
                            if (detailInfo != null) {
                                Book book = detailInfo.getBook();
                                // For example, a book that is discounted for VIP users or free for
                                // them triggers queryDiscount, and any other book is shown with a
                                // null discount.
                                needQueryDiscount = Book.isDiscountForVIP(book) || Book.isFreeForVIP(book);
                            }

                            if (!needQueryDiscount) {
                                view.showDetail(detailInfo, null);
                            } else {
                                // In this path showDetail is not called here. It comes later from
                                // the DiscountCallback.
                                queryDiscount(detailInfo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(IflyException exception) {
                        if(view != null){
                            view.showError(exception);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Loading is hidden at the end of the detail request whatever its outcome.
                        // The discount path calls hideLoading again once its own result arrives.
                        super.onFinish();
                        if(view != null){
                            view.hideLoading();
                        }
                    }
                });
                return new NetworkHandler(call);

            }

            @Override
            public void onQueryError(IflyException exception) {
                if(view != null){
                    view.showError(exception);
                }
            }
        };

        // The user module decides whether startQuery or onQueryError runs, and returns the
        // CallHandler for the caller.
        return ModuleRegistry.getUserModule().queryNeedUserId(callback);
    }

    private CallHandler queryDiscount(final BookDetailInfo detailInfo){
        // Both outcomes end in showDetail, so a failed discount lookup never hides the book
        // detail. It only leaves the discount as null.
        DiscountCallback callback = new DiscountCallback() {
            @Override
            public void onSuccess(DiscountInfo discountInfo) {
                if(view != null){
                    view.showDetail(detailInfo, discountInfo);
                    view.hideLoading();
                }
            }

            @Override
            public void onFailed(IflyException exception) {
                if(view != null){
                    view.showDetail(detailInfo, null);
                    view.hideLoading();
                }
            }
        };

        return DiscountManager.getInstance().queryDiscount(false, callback);
    }
}
