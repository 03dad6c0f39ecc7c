/*
 * Loads novel chapters through ChapterPresenter, with this class attached as its view, so results
 * arrive in showChapter, showNoChapter or showBuyView. Chapter text is broken into pages on a
 * CommonExecutor background task, sized from the view controller's canvas. The outcome then goes
 * to the CatalogLoadCallback as a success, a failure, or a charge check carrying a
 * BuyChapterRequest. release detaches the presenter and clears the listener, after which pending
 * results are dropped.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelChapterParams;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelParams;
import com.alnedex.hmreader.app.biz.book.reading.presenter.ChapterPresenter;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.BookViewController;

import java.lang.ref.WeakReference;

/**
 * 文本书籍加载实现
 */
public class ChapterLoader implements ChapterPresenter.ChapterView, BookLoader2 {

    private IBook book;
    private ICatalog catalog;
    private ChapterPresenter loader;
    /**
     * Held weakly so the loader does not keep the controller alive; once it is collected, both
     * size getters return 0.
     */
    private WeakReference<BookViewController> viewRef;
    /**
     * Cleared by release; every result path checks it before notifying.
     */
    private CatalogLoadCallback listener;

    public ChapterLoader(IBook book, BookViewController viewCallback, CatalogLoadCallback listener) {
        this.book = book;
        this.viewRef = new WeakReference<>(viewCallback);
        this.listener = listener;
        this.loader = new ChapterPresenter();
        // Registers this object as the presenter's view, so loads report back through the
        // ChapterView methods.
        this.loader.attachView(this);
    }


    @Override
    public void setCatalog(ICatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public void release() {
        if (this.loader != null) {
            this.loader.detachView();
        }
        this.listener = null;
    }


    @Override
    public void loadChapter(IBook book, ICatalogItem item, Object attachedObj) {
        // Needs a catalog that was set and has entries, and a TextChapterInfo item; otherwise,
        // including a null item, the failure callback fires with a null third argument.
        if (this.catalog != null && !ListUtils.isEmpty(this.catalog.getCatalog()) && null != item && item instanceof TextChapterInfo) {
            // The book is cast to Book, so it must be a Book instance on this path.
            this.loader.loadChapter((Book) book, (TextChapterInfo) item, attachedObj);
        } else if (this.listener != null) {
            this.listener.onLoadFailed(book, item, null, attachedObj);
        }

    }

    /**
     * Yields the canvas height; paired with getViewHeight, which yields the canvas width, a call
     * such as breakStreamPages(getViewHeight(), getViewWidth()) passes the canvas width first and
     * the canvas height second.
     */
    private int getViewWidth() {
        BookViewController callback = viewRef.get();

        if (null == callback) return 0;
        return callback.getContentCanvasHeight();
    }

    private int getViewHeight() {
        BookViewController callback = viewRef.get();
        if (null == callback) return 0;

        return callback.getContentCanvasWidth();
    }

    @Override
    public void showChapter(final Book book, final TextChapterInfo info, final TextChapter chapter, final Object attachObj) {
        // Results for any book other than the one this loader was built with, compared by
        // identity, are ignored without notifying anyone.
        if (book != this.book) {
            return;
        }
        breakPages(book, info, chapter, attachObj);
    }

    /**
     * 后台拆页，完成后通知监听者
     */
    private void breakPages(final Book book, final TextChapterInfo info, final TextChapter chapter, final Object attachObj) {
        // Sizes are captured on the calling thread before the task starts, so the background run
        // works with these values.
        final int width = getViewWidth();
        final int height = getViewHeight();
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {
            @Override
            public Object run() throws Exception {
                return breakChapter();
            }

            public TextChapter breakChapter() throws Exception {
                // A null chapter passes through without being broken.
                if (chapter != null) {
                    chapter.breakStreamPages(height, width);
                }
                return chapter;
            }

            @Override
            public String getTaskName() {
                return "BookChapterLoader::breakPages";
            }
        }, new CommonExecutor.OnExecuteCompleteListener2() {
            @Override
            public void onExecuteComplete(boolean successed, Object object, Throwable error) {
                handleResult(successed, (TextChapter) object, error);
            }

            public void handleResult(boolean successed, TextChapter result, Throwable error) {
                CatalogLoadCallback listener = ChapterLoader.this.listener;
                // A released loader drops the finished result silently.
                if (listener == null) {
                    return;
                }
                // 按当前视图尺寸再次拆页
                chapter.breakStreamPages(getViewHeight(), getViewWidth());
                listener.onLoadSucceeded(book, info, chapter, attachObj);
            }
        });
    }

    @Override
    public void showNoChapter(Book book, TextChapterInfo info, Object attachObj) {
        // After release, a missing chapter is not reported.
        CatalogLoadCallback listener = ChapterLoader.this.listener;
        if (listener == null) {
            return;
        }
        // Reported as a failure with a null third argument, the same shape that loadChapter uses
        // when its preconditions fail.
        listener.onLoadFailed(book, info, null, attachObj);
    }

    @Override
    public void showBuyView(final Book book, final TextChapterInfo info, final TextChapter chapter, final BuyNovelParams buyParams, final BuyNovelChapterParams buyChapterParams, final Object obj) {

        // Purchase results for a different book instance are ignored and produce no callback.
        if (this.book == book) {
            breakPagesForBuy(book, info, chapter, buyParams, buyChapterParams, obj);
        }
    }

    private void breakPagesForBuy(final Book book, final TextChapterInfo info, final TextChapter chapter, final BuyNovelParams buyParams, final BuyNovelChapterParams buyChapterParams, final Object obj) {
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {
            @Override
            public Object run() throws Exception {
                return breakChapter();
            }

            public TextChapter breakChapter() throws Exception {
                if (chapter != null) {
                    // Unlike breakPages, sizes are read inside the background task, and no second
                    // break happens after completion.
                    chapter.breakStreamPages(getViewHeight(), getViewWidth());
                }
                return chapter;
            }

            @Override
            public String getTaskName() {
                return "BookChapterLoader::breakPagesForBuy";
            }
        }, new CommonExecutor.OnExecuteCompleteListener2() {
            @Override
            public void onExecuteComplete(boolean successed, Object object, Throwable error) {
                handleResult(successed, (TextChapter) object, error);
            }

            public void handleResult(boolean successed, TextChapter result, Throwable error) {
                CatalogLoadCallback listener = ChapterLoader.this.listener;
                if (listener == null) {
                    return;
                }
                // Wraps the purchase data in a BuyChapterRequest, whose check rejects the data if
                // the book has changed by the time it is used.
                BuyChapterRequest checker = new BuyChapterRequest(book, info, chapter, buyParams, buyChapterParams);
                // Reported as a charge check rather than a success, so the receiver gets the
                // purchase parameters together with the paged chapter.
                listener.onChargeChecked(book, info, checker, obj);
            }
        });
    }
}
