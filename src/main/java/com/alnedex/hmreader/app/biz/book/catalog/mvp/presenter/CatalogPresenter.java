/*
 * Asks the book-info URL for one book's detail for a given user as a GET request and hands the
 * result to the caller's callback. BookDetailParser parses the response, the charge switch from
 * the app config goes along as cs, and the timeout is set to 30.
 */
package com.alnedex.hmreader.app.biz.book.catalog.mvp.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.BookDetailParser;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import okhttp3.Call;

/**
 * Fetches a book's detail (book, catalog summary, charge state) for the detail page.
 */
public class CatalogPresenter {

    /**
     * The callback is raw-typed, so nothing checks at compile time that it expects what
     * BookDetailParser produces.
     */
    public Call queryBookDetail(String bookId, String userId, ActionCallback callback) {
        // The charge switch is read from the app config on each call, so a config change applies
        // from the next query on; setTimeout(30) replaces the request's default timeout.
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getBookInfoUrl())
                .addParam("userId", userId)
                .addParam("bookId", bookId)
                .addParam("cs", AppConfigHelper.getConfigInfo().getChargeSwitch())
                .setParser(BookDetailParser.class)
                .setTimeout(30)
                .setCallback(callback);
        return RequestManager2.getInstance().enqueueRequest(request);
    }
}
