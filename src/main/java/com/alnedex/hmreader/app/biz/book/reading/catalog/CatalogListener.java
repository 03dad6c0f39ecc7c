/*
 * Callback contracts for catalog loading: loadCatalog takes a list of catalog items plus a
 * ChapterListener, which is told when a chapter is ready, with or without an extra string key.
 */
package com.alnedex.hmreader.app.biz.book.reading.catalog;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

import java.util.List;

public interface CatalogListener {
    void loadCatalog(List<ICatalogItem> catalog, ChapterListener listenContentLoader);

    interface ChapterListener {
        void onChapterReadyWithKey(IBook book, TextChapter textChapter, String key);

        void onChapterReady(IBook book, TextChapter textChapter);
    }
}
