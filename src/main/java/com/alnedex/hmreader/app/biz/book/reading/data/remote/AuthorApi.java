/*
 * Builds GET requests for an author's profile and for one page of that author's books, and queues
 * them on the shared RequestManager2. Results come back only through the given ActionCallback;
 * nothing is stored here, so the two calls are independent of each other.
 */
package com.alnedex.hmreader.app.biz.book.reading.data.remote;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.Author;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.AuthorParser;
import com.alnedex.hmreader.app.biz.converter.json.BookParser;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.util.List;

public class AuthorApi {

    /**
     * Sends authorId as a query parameter; AuthorParser reads the response's "author" node into
     * the Author passed to the callback.
     */
    public void loadAuthor(String authorId, ActionCallback<Author> callback) {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getAuthorInfoUrl())
                .addParam("authorId", authorId)
                .setDataNodeName("author")
                .setParser(AuthorParser.class)
                .setCallback(callback);
        RequestManager2.getInstance().enqueueRequest(request);
    }

    /**
     * Paging is left to the caller: pageNum and pageSize are sent as the given strings, and
     * BookParser maps the "books" node into the list.
     */
    public void loadAuthorBooks(String authorId, String pageNum, String pageSize, ActionCallback<List<Book>> callback) {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getAuthorBooksUrl())
                .addParam("authorId", authorId)
                .addParam("pageNum", pageNum)
                .setParser(BookParser.class)
                .setDataNodeName("books")
                .addParam("pageSize", pageSize)
                .setCallback(callback);
        RequestManager2.getInstance().enqueueRequest(request);
    }
}
