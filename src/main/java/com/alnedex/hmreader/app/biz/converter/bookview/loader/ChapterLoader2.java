/*
 * Loads chapters of local text books through LocalTxtBookExtractor, paginates them to the view's
 * content canvas on the io scheduler, and reports to a CatalogLoadCallback on the main thread.
 * setCatalog must supply a non-empty catalog before loadChapter is called, or loadChapter throws.
 * The view is held weakly, so the loader does not keep it alive.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import android.annotation.SuppressLint;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.BookType;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.ChapterBase;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.BookViewController;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalTxtBookExtractor;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class ChapterLoader2 implements BookLoader2 {
    /**
     * Once the view is collected, both dimension getters return 0.
     */
    private WeakReference<BookViewController> readViewRef;
    private LocalTxtBookExtractor repository;
    private CatalogLoadCallback callback;
    private ICatalog catalog;

    ChapterLoader2(BookViewController readView, CatalogLoadCallback callback) {
        this.readViewRef = new WeakReference<>(readView);
        this.callback = callback;
        repository = new LocalTxtBookExtractor();
    }

    @Override
    @SuppressLint("CheckResult")
    public void loadChapter(final IBook book, final ICatalogItem item, final Object requestTag) {
        // These preconditions throw IllegalArgumentException synchronously on the caller's thread
        // instead of going through the callback.
        if (catalog == null || ListUtils.isEmpty(catalog.getCatalog())) {
            throw new IllegalArgumentException("catalog is null or catalog is empty");
        }
        if (book == null || book.getType() != BookType.BOOK_TYPE_LOCAL_TEXT) {
            throw new IllegalArgumentException("book's type is not BookType.BOOK_TYPE_LOCAL_TEXT");
        }
        if (item == null || !(item instanceof LocalCatalogItem)) {
            throw new IllegalArgumentException("catalog item is null or is not type of LocalCatalogItem");
        }
        // Extraction and pagination both run on io. Only a successful DTO is paginated, and
        // delivery happens on the main thread.
        repository.loadChapter((LocalBook) book, (LocalCatalogItem) item)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<DTO<IChapter>, ObservableSource<DTO<IChapter>>>() {
                    @Override
                    public ObservableSource<DTO<IChapter>> apply(DTO<IChapter> dto) throws Exception {
                        // getViewHeight supplies the canvas width and getViewWidth the height, so
                        // breakStreamPages receives the width first and the height second.
                        if (dto.success()) {
                            ((ChapterBase) dto.data).breakStreamPages(getViewHeight(), getViewWidth());
                        }
                        return Observable.just(dto);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<IChapter>>() {
            @Override
            public void accept(DTO<IChapter> chapterDTO) throws Exception {
                // With no callback set, the result is dropped without notice.
                if (chapterDTO.success()) {
                    if (callback != null) {
                        ChapterBase chapter = (ChapterBase) chapterDTO.data;
                        callback.onLoadSucceeded(book, item, chapter, requestTag);
                    }
                } else {
                    if (callback != null) {
                        // A failed DTO is wrapped with its return code, message and cause.
                        IflyException exception = new IflyException(chapterDTO.returnCode, chapterDTO.message, chapterDTO.exp);
                        callback.onLoadFailed(book, item, exception, requestTag);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (callback != null) {
                    // Stream errors pass a null exception, so implementations must accept null.
                    callback.onLoadFailed(book, item, null, requestTag);
                }
            }
        });
    }

    @Override
    public void setCatalog(ICatalog catalog) {
        // The catalog is used only for the non-empty check in loadChapter.
        this.catalog = catalog;
    }

    @Override
    public void release() {

    }


    private int getViewWidth() {
        BookViewController readView = readViewRef.get();
        return readView == null ? 0 : readView.getContentCanvasHeight();
    }

    private int getViewHeight() {
        BookViewController readView = readViewRef.get();
        return readView == null ? 0 : readView.getContentCanvasWidth();
    }
}
