/*
 * Fetches a book's catalog from BookCatalogRepository and hands the result to the attached
 * CatalogView on the main thread. Each loadCatalog call subscribes once. A successful DTO shows
 * the catalog, while a failed DTO or a stream error shows the error state. A result that arrives
 * with no view attached is dropped.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookCatalogRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class CatalogPresenter extends BasePresenter<CatalogPresenter.CatalogView> {

    private BookCatalogRepository repository;

    public CatalogPresenter() {
        // The no-argument constructor builds its own repository; the constructor that takes one is
        // private.
        this(new BookCatalogRepository());
    }

    private CatalogPresenter(BookCatalogRepository repository) {
        this.repository = repository;
    }

    @SuppressLint("CheckResult")
    public void loadCatalog(IBook book) {
        // The book is cast to Book, so any other IBook type throws ClassCastException before a
        // request is made. Only observeOn is set here, so the fetch runs on whatever scheduler the
        // repository stream uses.
        repository.fetchCatalog((Book) book).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<DTO<ICatalog>>() {
                @Override
                public void accept(DTO<ICatalog> dto) throws Exception {
                    // The view is read inside the callback because it may have detached while the
                    // request was in flight.
                    CatalogView catalogView = getView();
                    if (catalogView != null) {
                        if (dto.success()) {
                            catalogView.showCatalog(dto.data);
                        } else {
                            catalogView.showCatalogError();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    CatalogView catalogView = getView();
                    if (catalogView != null) {
                        catalogView.showCatalogError();
                    }
                }
            });
    }

    public interface CatalogView {

        void showCatalogError();

        void showCatalog(ICatalog catalog);
    }

}
