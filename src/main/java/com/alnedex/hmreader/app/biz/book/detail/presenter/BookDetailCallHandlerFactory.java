/*
 * Adapts a BookDetailCallback for use as a HandlerFactory. It wraps the listener in an inner
 * callback, gives that callback to a new BookDetailLoader, and returns the loader's handler inside
 * a MultiCallHandler. The inner callback changes when loading is hidden, so the listener only
 * hides loading right after a detail or an error has been shown.
 */
package com.alnedex.hmreader.app.biz.book.detail.presenter;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.MultiCallHandler;
import com.alnedex.hmreader.app.biz.book.detail.callback.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.reading.catalog.HandlerFactory;

public class BookDetailCallHandlerFactory implements HandlerFactory {

    /**
     * This may be null. Every forwarded call checks it and does nothing when it is absent.
     */
    private BookDetailCallback listener;

    public BookDetailCallHandlerFactory(BookDetailCallback listener){
        this.listener = listener;
    }

    @Override
    public CallHandler getHandler(final String bookId) {
        MultiCallHandler callHandler = new MultiCallHandler();

        BookDetailCallback detailCallback = new BookDetailCallback(){
            @Override
            public void showLoading() {
                if(listener != null){
                    listener.showLoading();
                }
            }

            // hideLoading calls from the loader, such as the one in its onFinish, are dropped
            // here. The listener gets hideLoading only after showDetail or showError.
            @Override
            public void hideLoading() {
            }

            @Override
            public void showDetail(BookDetailInfo detailInfo,  DiscountInfo discountInfo) {
                if(listener != null){
                    listener.showDetail(detailInfo, discountInfo);
                    listener.hideLoading();
                }
            }

            @Override
            public void showError(IflyException exception) {
                if(listener != null){
                    listener.showError(exception);
                    listener.hideLoading();
                }
            }
        };

        // A new loader is built for each call, bound to this adapter and not to the listener.
        BookDetailLoader loader = new BookDetailLoader(detailCallback);
        CallHandler handler = loader.getHandler(bookId);
        // The MultiCallHandler holds just this one handler.
        callHandler.addCallHandler(handler);
        return callHandler;
    }
}
