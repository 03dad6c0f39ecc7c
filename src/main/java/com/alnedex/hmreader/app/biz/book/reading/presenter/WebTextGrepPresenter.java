/*
 * Restricts the search to one web chapter: every index maps to the stored chapter info, and both
 * neighbour checks return false, so each fetch chain stops after one chapter.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import android.text.TextUtils;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CallbackPresenter.CatalogSource;
import com.alnedex.hmreader.app.biz.book.reading.grep.source.WebChapterGrepSource;

public class WebTextGrepPresenter extends TextGrepPresenter {
    private WebChapterInfo chapterInfo;

    public WebTextGrepPresenter(IBook book, WebChapterInfo chapterInfo) {
        // The span starts as [-1, 0). initModel waits until chapterInfo is set, since createModel
        // reads it.
        super(book, -1);
        this.chapterInfo = chapterInfo;
        initModel();
    }

    /**
     * False when the given chapter is null or the book differs; otherwise compares chapter URLs.
     */
    public boolean isSameChapter(IBook book, WebChapterInfo chapterInfo) {
        return chapterInfo != null && isSameBook(book) ? TextUtils.equals(chapterInfo.getUrl(), this.chapterInfo.getUrl()) : false;
    }

    @Override
    protected CatalogSource createModel() {
        return new WebChapterGrepSource((WebBook) book, chapterInfo);
    }

    @Override
    protected ICatalogItem getCatalogItem(int chapterIndex) {
        return chapterInfo;
    }

    @Override
    protected boolean hasNextChapter(int chapterIndex) {
        return false;
    }

    @Override
    protected boolean hasPreviousChapter(int chapterIndex) {
        return false;
    }
}
