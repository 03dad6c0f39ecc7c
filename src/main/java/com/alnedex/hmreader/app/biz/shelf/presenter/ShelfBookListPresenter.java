/*
 * Loads the local-book list for the shelf through a ShelfListLoader and hands it to the attached
 * LocalBookCallback. loadBooks runs the loader on the io scheduler, delivers on the main thread,
 * and brackets the work with onEditStart and onEditEnd. A successful DTO's list goes to
 * onBooksLoaded. A thrown error is reported as onDeleteDone, while a DTO that reports failure
 * leads to no call besides onEditEnd.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import android.content.Context;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.shelf.callback.LocalBookCallback;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;
import com.alnedex.hmreader.app.biz.shelf.repository.ShelfListLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ShelfBookListPresenter extends BasePresenter<LocalBookCallback> {

    /**
     * Set once per presenter. The public constructor supplies a new ShelfListLoader, and the
     * private one accepts any loader.
     */
    private ShelfListLoader repository;

    public ShelfBookListPresenter() {
        this(new ShelfListLoader());
    }

    private ShelfBookListPresenter(ShelfListLoader repository) {
        this.repository = repository;
    }

    public void loadBooks(Context context, int sortType, boolean isReload) {
        // The second argument is null here. sortType and isReload are passed through unchanged to
        // loadShelfItems.
        repository.loadShelfItems(context, null, sortType, isReload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        onLoadStart(disposable);
                    }

                    public void onLoadStart(Disposable disposable) throws Exception {
                        LocalBookCallback bookCallback = getView();
                        if (bookCallback != null) {
                            bookCallback.onEditStart();
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        LocalBookCallback bookCallback = getView();
                        if (bookCallback != null) {
                            bookCallback.onEditEnd();
                        }
                    }
                })
                .subscribe(new Consumer<DTO<List<LocalBookItem>>>() {
                    @Override
                    public void accept(DTO<List<LocalBookItem>> dto) throws Exception {
                        onLoadResult(dto);
                    }

                    public void onLoadResult(DTO<List<LocalBookItem>> dto) throws Exception {
                        // The view is only looked up for a successful DTO, so a failed one
                        // produces no load callback.
                        if (dto.success()) {
                            LocalBookCallback bookCallback = getView();
                            if (bookCallback != null) {
                                bookCallback.onBooksLoaded(dto.data);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        onLoadError(error);
                    }

                    public void onLoadError(Throwable error) throws Exception {
                        LocalBookCallback bookCallback = getView();
                        if (bookCallback != null) {
                            bookCallback.onDeleteDone();
                        }
                    }
                });
    }
}
