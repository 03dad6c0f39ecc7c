/*
 * Starts a catalog request on an io thread and reports back through a CatalogCallback on the main
 * thread. The calls come in this order: onStart first, on the caller's thread; then onFinish; then
 * either onSuccess or onError. The site is not used in the request and is only passed back with
 * the chapters.
 */
package com.alnedex.hmreader.app.biz.book.catalog.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.bean.TextCatalogObj;
import com.alnedex.hmreader.app.biz.book.catalog.callback.CatalogCallback;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a book's text catalog from the backend and reports it, with the site it was asked for, on
 * the main thread; the returned handler cancels the request.
 */
public class CatalogLoader {

    private final CatalogCallback callback;

    public CatalogLoader(CatalogCallback callback) {
        this.callback = callback;
    }

    public CallHandler load(Book book, final String site) {
        // Called synchronously, before the request is subscribed.
        callback.onStart();
        // The returned Disposable is captured so the handler below can cancel the request.
        final Disposable request = BookApi.loadCatalog(book, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<TextCatalogObj>>() {
                    @Override
                    public void accept(ResultDto<TextCatalogObj> result) throws Exception {
                        // onFinish comes before the result on both paths, so a view can close its
                        // loading state before it shows chapters or an error.
                        callback.onFinish();
                        // A non-success reply, missing data or a missing catalog all count as
                        // errors, and the error carries the server's returnCode and message.
                        if (result.success() && result.data != null && result.data.mCatalog != null) {
                            callback.onSuccess(result.data.mCatalog.getCatalog(), site);
                        } else {
                            callback.onError(new IflyException(result.returnCode, result.message));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.onFinish();
                        // Thrown errors use code "-9999"; String.valueOf turns a null message into
                        // the text "null".
                        callback.onError(new IflyException("-9999", String.valueOf(throwable.getMessage()), throwable));
                    }
                });
        return new CallHandler() {
            @Override
            public void cancel() {
                // Disposing stops any later delivery, so after a cancel neither onFinish nor a
                // result callback is called.
                request.dispose();
            }
        };
    }
}
