/*
 * Row model for the web search result list, pairing a type constant with its payload. Each factory
 * fixes the payload for its type: a Book, a SearchEngineWrapper, or null for the more and empty
 * rows. Readers can therefore cast mData by checking mItemType alone.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SearchEngine;

import java.util.List;

public class HMSearchBookWebItem {

    public static final int TYPE_BOOK = 0;
    public static final int TYPE_SEARCH_MORE = 1;
    public static final int TYPE_SEARCH_ENGINE = 2;
    public static final int TYPE_SEARCH_EMPTY = 3;

    public final int mItemType;
    public final Object mData;

    private HMSearchBookWebItem(int itemType, Object data) {
        this.mItemType = itemType;
        this.mData = data;
    }

    /**
     * A null book throws IllegalArgumentException, so book rows always carry data.
     */
    public static HMSearchBookWebItem bookItem(Book book) {
        if (book == null) {
            throw new IllegalArgumentException("null == book");
        }
        return new HMSearchBookWebItem(TYPE_BOOK, book);
    }

    /**
     * Throws unless the wrapper exists and its engine list is non-empty; whether mCurSearchEngine
     * belongs to that list is not checked.
     */
    public static HMSearchBookWebItem searchEngine(SearchEngineWrapper searchEngines) {
        if (searchEngines == null || ListUtils.isEmpty(searchEngines.mSearchEngines)) {
            throw new IllegalArgumentException("ListUtils.isEmpty(searchEngines)");
        }
        return new HMSearchBookWebItem(TYPE_SEARCH_ENGINE, searchEngines);
    }

    public static HMSearchBookWebItem searchMore() {
        return new HMSearchBookWebItem(TYPE_SEARCH_MORE, null);
    }

    /**
     * Despite the method name, the row it makes has type TYPE_SEARCH_EMPTY.
     */
    public static HMSearchBookWebItem searchError() {
        return new HMSearchBookWebItem(TYPE_SEARCH_EMPTY, null);
    }

    /**
     * Holds the engines offered on the engine row together with the one currently selected.
     */
    public static class SearchEngineWrapper {
        public List<SearchEngine> mSearchEngines;
        public SearchEngine mCurSearchEngine;

        public SearchEngineWrapper(List<SearchEngine> mSearchEngines, SearchEngine mCurSearchEngine) {
            this.mSearchEngines = mSearchEngines;
            this.mCurSearchEngine = mCurSearchEngine;
        }
    }
}
