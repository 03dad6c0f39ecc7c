/*
 * Loads a book's catalog through the repository chosen for it, then shows the items, a focus
 * position and a chapter checker on an attached CatalogView. The callback given to the constructor
 * serves twice: CatalogLoader uses it as a ChapterLocator, and the view receives it to query lock
 * state and item positions.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemSelection;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepository;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.CatalogRepositoryFactory;
import com.alnedex.hmreader.app.biz.book.reading.support.ReadingCacheFactory;
import com.alnedex.hmreader.app.biz.book.reading.catalog.ChapterChecker;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Description : 目录Presenter
 */

public class CatalogPresenter extends BasePresenter<CatalogPresenter.CatalogView> {

    /**
     * The same object is passed to the loader and to the view on every load.
     */
    private CatalogCallback callback;

    public CatalogPresenter(CatalogCallback callback) {
        this.callback = callback;
    }

    /**
     * The subscription is not kept, so a load in progress is never cancelled; results that arrive
     * after the view detaches are dropped by the null checks.
     */
    @SuppressLint("CheckResult")
    public void loadCatalog(final IBook book) {
        CatalogView catalogView = getView();
        if (catalogView != null) {
            // Shown before the repository lookup; the exception thrown below does not call
            // hideLoading.
            catalogView.showLoading();
        }
        CatalogRepository repository = CatalogRepositoryFactory.create(book);
        // A book the factory has no repository for fails at once on the calling thread, not
        // through the error consumer.
        if (repository == null) {
            throw new IllegalArgumentException("book is unexpected");
        }
        // The loader is subscribed on the io scheduler, and its DTO is delivered on the main
        // thread.
        CatalogLoader.loadCatalog(repository, book, callback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<CatalogItemSelection>>>() {
                    @Override
                    public void accept(DTO<List<CatalogItemSelection>> dto) throws Exception {
                        onCatalogLoaded(dto);
                    }

                    void onCatalogLoaded(DTO<List<CatalogItemSelection>> dto) throws Exception {
                        CatalogView catalogView = getView();
                        if (catalogView != null) {
                            catalogView.hideLoading();
                            if (dto.success()) {
                                // On success the loader's tag is cast to Integer and unboxed into
                                // showCatalog's int focus position.
                                Integer focusPos = (Integer) dto.tag;
                                // A new ChapterChecker is built from the book for each delivered
                                // result.
                                catalogView.showCatalog(dto.data, focusPos, callback, getReadingState(book));
                            } else {
                                // Uses the DTO's own message, unlike the fixed text of the
                                // Throwable path.
                                catalogView.showError(dto.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLoadError(throwable);
                    }

                    // Exceptions from the loader get a fixed message instead of their own text.
                    void onLoadError(Throwable throwable) throws Exception {
                        CatalogView catalogView = getView();
                        if (catalogView != null) {
                            catalogView.hideLoading();
                            catalogView.showError("加载目录出错");
                        }
                    }
                });
    }

    /**
     * Delegates to ReadingCacheFactory so the view gets a chapter filter for this book.
     */
    private ChapterChecker getReadingState(IBook book) {
        return ReadingCacheFactory.createChapterFilter(book);
    }

    public interface CatalogView {

        void showLoading();

        void showError(String message);

        void showCatalog(List<CatalogItemSelection> items, int focusPos, CatalogCallback callback, ChapterChecker chapterChecker);

        void hideLoading();
    }

    /**
     * Extends the loader's ChapterLocator so one object can be given to both
     * CatalogLoader.loadCatalog and the view's showCatalog.
     */
    public interface CatalogCallback extends CatalogLoader.ChapterLocator {

        /**
         * 当前目录项是否锁定
         */
        boolean isItemLocked(CatalogItemSelection itemSelection);

        /**
         * 获取目录项位置
         */
        int getItemPosition(CatalogItemSelection itemSelection);
    }

}
