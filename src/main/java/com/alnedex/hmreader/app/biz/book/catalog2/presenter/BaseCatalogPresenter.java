/*
 * Parses an EPUB catalog asynchronously and hands the result to an attached ParseView. parseBook
 * chains prepare, parseCatalog and the subclass's buildItems. Each failure becomes an error DTO
 * that later steps only pass along, so the subscriber sees one success-or-error value. Subclasses
 * implement loadCatalog and buildItems, which turns the parsed catalog plus the caller's extra
 * object into rows.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.presenter;

import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;

import com.iflytek.epub.model.EPubCatalog;
import com.iflytek.epub.model.EPubDTO;
import com.iflytek.epub.model.EPubError;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemInfo;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Description : 目录基类Presenter
 */

public abstract class BaseCatalogPresenter extends BasePresenter<BaseCatalogPresenter.ParseView> {

    /**
     * The Disposable from subscribe is not kept, so the chain is never cancelled here; a result
     * that arrives after the view detaches is dropped by the null view checks.
     */
    @SuppressLint("CheckResult")
    protected void parseBook(final StreamEPubBook book, final Object extra) {
        // prepare is subscribed on the io scheduler, and its result is delivered on the main
        // thread.
        book.prepare()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<EPubError, io.reactivex.ObservableSource<EPubDTO<EPubCatalog>>>() {
                    @Override
                    public io.reactivex.ObservableSource<EPubDTO<EPubCatalog>> apply(EPubError prepareResult) throws Exception {
                        return checkPrepared(prepareResult);
                    }

                    // A failed prepare skips catalog parsing and becomes an error DTO carrying the
                    // prepare error, so one subscriber path covers both kinds of failure.
                    io.reactivex.ObservableSource<EPubDTO<EPubCatalog>> checkPrepared(EPubError prepareResult) throws Exception {
                        return prepareResult.success() ? book.parseCatalog() : io.reactivex.Observable.just(EPubDTO.<EPubCatalog>error(prepareResult.getError()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<EPubDTO<EPubCatalog>, io.reactivex.ObservableSource<EPubDTO<List<CatalogItemInfo>>>>() {
                    @Override
                    public io.reactivex.ObservableSource<EPubDTO<List<CatalogItemInfo>>> apply(EPubDTO<EPubCatalog> catalog) throws Exception {
                        return buildCatalogItems(catalog);
                    }

                    // A successful parse is mapped through buildItems with the extra given to
                    // parseBook; a failed one is copied into an error DTO of the list type.
                    io.reactivex.ObservableSource<EPubDTO<List<CatalogItemInfo>>> buildCatalogItems(EPubDTO<EPubCatalog> catalog) throws Exception {
                        io.reactivex.ObservableSource<EPubDTO<List<CatalogItemInfo>>> sourceObservable;
                        if (catalog.success()) {
                            EPubCatalog epubCatalog = catalog.data;
                            // If buildItems throws, the exception goes to the Throwable consumer
                            // below instead of becoming an error DTO.
                            sourceObservable = io.reactivex.Observable.just(EPubDTO.success(buildItems(book, epubCatalog, extra)));
                        } else {
                            sourceObservable = io.reactivex.Observable.just(EPubDTO.<List<CatalogItemInfo>>error(catalog.error.getError()));
                        }
                        return sourceObservable;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EPubDTO<List<CatalogItemInfo>>>() {
                    @Override
                    public void accept(EPubDTO<List<CatalogItemInfo>> dto) throws Exception {
                        onItemsReady(dto);
                    }

                    void onItemsReady(EPubDTO<List<CatalogItemInfo>> dto) throws Exception {
                        // The view may have detached while parsing ran; with no view the result is
                        // dropped.
                        ParseView parseView = getView();
                        if (parseView != null) {
                            parseView.hideLoading();
                            if (dto.success()) {
                                // Always passes 0 as the selected position.
                                parseView.showItems(dto.data, 0);
                            } else {
                                parseView.showError(dto.error.getErrorDesc());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onParseError(throwable);
                    }

                    // Any exception in the chain ends here with a fixed message instead of its own
                    // text.
                    void onParseError(Throwable throwable) throws Exception {
                        ParseView parseView = getView();
                        if (parseView != null) {
                            parseView.hideLoading();
                            parseView.showError("解析目录失败");
                        }
                    }
                });
    }

    public abstract void loadCatalog(IBook book);

    /**
     * Called with the prepared book, the parsed catalog and the extra given to parseBook; the
     * returned list is shown with position 0.
     */
    protected abstract List<CatalogItemInfo> buildItems(StreamEPubBook book, EPubCatalog catalog, Object extra);

    /**
     * parseBook calls only hideLoading, showItems and showError; showLoading, setProgress and
     * onBookReady are not called in this class.
     */
    public interface ParseView {
        void showLoading();

        void showError(String message);

        void setProgress(int progress);

        void onBookReady(StreamEPubBook book);

        void showItems(List<CatalogItemInfo> itemInfos, int selectPos);

        void hideLoading();
    }

}
