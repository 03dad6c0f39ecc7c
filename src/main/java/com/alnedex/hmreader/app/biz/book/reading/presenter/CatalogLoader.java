/*
 * Chapter navigation over a list catalog, built on TextGrepPresenter: the constructor stores the
 * catalog, then calls initModel, and createModel picks a grep source by book type. Chapter numbers
 * start at 1 while catalog positions start at 0.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.grep.source.LocalChapterGrepSource;
import com.alnedex.hmreader.app.biz.book.reading.grep.source.TextBookGrepSource;

public class CatalogLoader extends TextGrepPresenter {

    private ICatalog catalog;

    public CatalogLoader(IBook book, ICatalog catalog, int chapterNo) {
        super(book, chapterNo);
        this.catalog = catalog;
        initModel();
    }

    @Override
    protected CallbackPresenter.CatalogSource createModel() {
        // Type 1 requires the book to be a Book; every other type is cast to LocalBook, so a
        // mismatched instance throws ClassCastException.
        if (book.getType() == 1) {
            return new TextBookGrepSource((Book) book);
        } else {
            return new LocalChapterGrepSource((LocalBook) book);
        }
    }

    @Override
    protected ICatalogItem getCatalogItem(int chapterNo) {
        // Chapter 3 reads catalog index 2.
        return catalog.get(chapterNo - 1);
    }

    @Override
    protected boolean hasNextChapter(int chapterNo) {
        // With 10 items, chapter 9 has a next chapter and chapter 10 does not.
        return chapterNo < catalog.size();
    }

    @Override
    protected boolean hasPreviousChapter(int chapterNo) {
        return chapterNo > 1;
    }
}
