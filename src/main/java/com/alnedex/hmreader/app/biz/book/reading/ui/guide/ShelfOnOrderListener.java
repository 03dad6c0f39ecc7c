/*
 * Wraps a chapter order callback so that a successful order of a Book's chapter also syncs that
 * book to the shelf, after the wrapped success handling runs.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.guide;

import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallbackDelegate;

public class ShelfOnOrderListener extends ChapterOrderCallbackDelegate {

    private final IBook book;

    /**
     * @param book         电子书
     * @param realListener ChapterOrderCallback
     */
    public ShelfOnOrderListener(IBook book, ChapterOrderCallback realListener) {
        super(realListener);
        this.book = book;
    }

    @Override
    public void onSuccess(TextChapter chapter, OrderChapterInfo result) {
        // The delegate runs first, so the sync starts only after the wrapped callback returns.
        super.onSuccess(chapter, result);

        if (this.book instanceof Book) {
            // The sync is subscribed with the RxUtils do-nothing and no-throw handlers, so its
            // outcome is not reported back to the order flow.
            BookShelfModules.getInstance()
                .syncBook(book)
                .subscribe(RxUtils.doNothong(), RxUtils.noThrow());
        }
    }

}
