/*
 * Fetches recommendations for a book from BookCatalogRepository on the io scheduler and shows the
 * result in the attached RecommendationView on the main thread. Only Book instances are handled,
 * and any other IBook returns without a request. A failed DTO and a stream error both lead to
 * showRecommendationError. Results that arrive with no view attached are dropped.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookCatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class RecommendationPresenter extends BasePresenter<RecommendationPresenter.RecommendationView> {

    private BookCatalogRepository repository;

    public RecommendationPresenter() {
        // The no-argument constructor creates its own repository; the other constructor lets
        // callers supply one.
        this(new BookCatalogRepository());
    }

    public RecommendationPresenter(BookCatalogRepository repository) {
        this.repository = repository;
    }

    @SuppressLint("CheckResult")
    public void loadRecommendation(IBook book) {
        // Non-Book input returns without touching the view, so neither show method is called.
        if (!(book instanceof Book)) {
            return;
        }
        repository.fetchRecommendation(book).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<BookRecommendation>>() {
            @Override
            public void accept(DTO<BookRecommendation> dto) throws Exception {
                RecommendationView view = getView();
                // Both branches require an attached view; a success with no view falls through the
                // else-if and is dropped as well.
                if (dto.success() && view != null) {
                    view.showRecommendation(dto.data);
                } else if (view != null) {
                    view.showRecommendationError();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                RecommendationView view = getView();
                if (view != null) {
                    view.showRecommendationError();
                }
            }
        });
    }


    public interface RecommendationView {

        void showRecommendationError();

        void showRecommendation(BookRecommendation recommendation);
    }

}
