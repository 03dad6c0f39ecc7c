/*
 * Builds the catalog side's backend requests and hands each one to the shared RequestManager2,
 * returning the OkHttp Call it gives back. orderChapter posts an order for the signed-in user, and
 * loadBookList gets one page of the guess-you-like books. Each method passes its ActionCallback
 * straight to the request, so results reach the caller through that callback and not through the
 * return value.
 */
package com.alnedex.hmreader.app.biz.book.catalog.data.remote;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.BookParser;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.util.List;

import okhttp3.Call;

/**
 * Backend calls of the catalog side: ordering one text chapter and a page of the book list.
 */
public class CatalogPresenter {

    /**
     * Orders the one chapter that starts at chapterId for the signed-in user.
     */
    public Call orderChapter(String bookId, String chapterId, ActionCallback<OrderChapterInfo> callback) {
        // The user id is read from the user module on every call rather than passed in, and count
        // is fixed at 1, so one call orders only the chapter starting at chapterId.
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getChapterOrderUrl())
                .addParam("userId", ModuleRegistry.getUserModule().getUserId())
                .addParam("bookId", bookId)
                .addParam("startChapterId", chapterId)
                .addParam("count", 1)
                .addParam("type", 1)
                .setCallback(callback);
        return RequestManager2.getInstance().enqueueRequest(request);
    }

    /**
     * Fetches one page of the guess-you-like list; pageStart is sent unchanged as pageNum, and the
     * caller must use the numbering the server expects.
     */
    public Call loadBookList(int pageStart, int pageSize, ActionCallback<List<Book>> callback) {
        // BookParser reads the response from its books node, which matches the List<Book> type of
        // the callback.
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getGuessYouLikeUrl())
                .addParam("pageNum", pageStart)
                .addParam("pageSize", pageSize)
                .setParser(BookParser.class)
                .setDataNodeName("books")
                .setCallback(callback);
        return RequestManager2.getInstance().enqueueRequest(request);
    }
}
