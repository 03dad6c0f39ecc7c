/*
 * Static search entry points that forward book searches and category/label lookups to SearchApi.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import com.iflytek.lab.util.lru.TimeoutLRUCache;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.SearchApi;
import com.alnedex.hmreader.app.biz.book.domain.RespSearchBook;
import com.alnedex.hmreader.app.biz.book.search.bean.SearchCatagoryAndLabel;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class SearchRepository {
    private static final TimeoutLRUCache<String, List<RespSearchBook>> searchCache = new TimeoutLRUCache<>(15);

    public static Observable<ResultDto<List<Book>>> searchBooks(String name, int page, int pageSize, String category
            , int sort, int state, int type, Object cacheKey) {
        // All arguments are passed on unchanged, and no scheduler is applied here.
        return SearchApi.searchBooks(name, page, pageSize, category, sort, state, type, cacheKey);
    }

    public static Observable<ResultDto<SearchCatagoryAndLabel>> searchCatagoryAndLabel(String keyword) {
        // Only subscribeOn(io) is added; nothing here switches to the main thread, so callers must
        // do that before touching views.
        return SearchApi.searchCatalogAndLabel(keyword)
                .subscribeOn(Schedulers.io());
    }
}
