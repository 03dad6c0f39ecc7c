/*
 * Chapter navigation for EPUB books, driven by the EPUB spine instead of a catalog list: chapter
 * numbers start at 1 and map to spine index chapterNo - 1.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import com.iflytek.epub.model.StreamEPubBook;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.reading.grep.source.EpubGrepSource;

public class EpubCatalogLoader extends TextGrepPresenter {

    private StreamEPubBook epubBook;

    public EpubCatalogLoader(IBook book, StreamEPubBook epubBook, int chapterNo) {
        super(book, chapterNo);
        this.epubBook = epubBook;
        initModel();
    }

    @Override
    protected CallbackPresenter.CatalogSource createModel() {
        return new EpubGrepSource(book, epubBook);
    }

    @Override
    protected ICatalogItem getCatalogItem(int chapterNo) {
        // EPUB chapters have no catalog item, so callers get null for every chapter number.
        return null;
    }

    @Override
    protected boolean hasNextChapter(int chapterNo) {
        // With 5 spine entries, chapter 4 (index 3) has a next chapter and chapter 5 (index 4)
        // does not.
        return chapterNo - 1 < epubBook.getSpineCount() - 1;
    }

    @Override
    protected boolean hasPreviousChapter(int chapterNo) {
        // Chapter 1 (index 0) and any lower number have no previous chapter.
        return chapterNo - 1 > 0;
    }
}
