/*
 * Loads the body of a charged text chapter after purchase and reports it through
 * ChapterOrderCallback. An epub book needs no fetch and is reported as a success at once. A text
 * chapter is requested from BookCatalogRepository, and the result is delivered on the main thread.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookCatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 拉取章节正文
 */
public class ChapterFetchLauncher implements BuyPanelLauncher {

    @SuppressLint("CheckResult")
    @Override
    public void launch(HMBaseActivity activity, IBook book, IChapter chapter, int chapterIndex,
                       final ChapterOrderCallback callback, Bundle bundle) {
        Book mBook;
        // Only Book instances are supported; any other IBook makes launch throw
        // IllegalArgumentException.
        if (!(book instanceof Book)) {
            throw new IllegalArgumentException("TODO");
        } else {
            mBook = (Book) book;
        }
        if (mBook.isEpubBook()) {
            if (callback != null) {
                // Epub success carries no chapter, and onEnd follows right away.
                callback.onSuccess(null, null);
                callback.onEnd();
            }
        } else {
            // The chapter's info must be a TextChapterInfo; otherwise this cast fails.
            new BookCatalogRepository()
                    .fetchChargedChapter(mBook, (TextChapterInfo) chapter.getChapterInfo())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DTO<IChapter>>() {
                        @Override
                        public void accept(DTO<IChapter> chapterDTO) throws Exception {
                            if (callback != null) {
                                // A successful DTO passes the fetched chapter to onSuccess without
                                // calling onEnd. An unsuccessful one only calls onEnd, with no
                                // onFailed.
                                if (chapterDTO.success()) {
                                    callback.onSuccess((TextChapter) chapterDTO.data, null);
                                } else {
                                    callback.onEnd();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (callback != null) {
                                // Errors are wrapped with code "-9999" and a load-error message;
                                // onFailed is then followed by onEnd.
                                IflyException e = new IflyException("-9999", "加载章节出错", throwable);
                                callback.onFailed(e);
                                callback.onEnd();
                            }
                        }
                    });
        }
    }

}
