/*
 * Adds a list of local books to the shelf through the shared LocalBookRepository and reports the
 * outcome to the attached ShelfCallback. The repository work runs on the io scheduler, and results
 * arrive on the Android main thread. The view gets onRefresh when the subscription starts. It then
 * gets either onSelectionChanged with the returned count, or onDelete for a failed DTO or a thrown
 * error, and finally onEdit once the stream ends. Every callback reads getView() first and does
 * nothing when it is null, so a detached view is skipped.
 */
package com.alnedex.hmreader.app.biz.shelf.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.shelf.callback.ShelfCallback;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalBookRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BookShelfAddPresenter extends BasePresenter<ShelfCallback> {

    public void addToShelf(List<LocalBook> books) {
        LocalBookRepository.getInstance().addBooks(books)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        onAddStart(disposable);
                    }

                    public void onAddStart(Disposable disposable) throws Exception {
                        ShelfCallback callback = getView();
                        if (callback != null) {
                            callback.onRefresh();
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        ShelfCallback callback = getView();
                        if (callback != null) {
                            callback.onEdit();
                        }
                    }
                })
                .subscribe(new Consumer<DTO<Integer>>() {
                    @Override
                    public void accept(DTO<Integer> dto) throws Exception {
                        onAddResult(dto);
                    }

                    public void onAddResult(DTO<Integer> dto) throws Exception {
                        ShelfCallback callback = getView();
                        if (callback != null) {
                            // The count in dto.data is logged and handed to onSelectionChanged. A
                            // DTO that reports failure is treated the same as a thrown error.
                            if (dto.success()) {
                                Logging.i("shelfdev4", "accept: 成功数目 = " + String.valueOf(dto.data));
                                callback.onSelectionChanged(dto.data);
                            } else {
                                callback.onDelete();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        onAddError(error);
                    }

                    public void onAddError(Throwable error) throws Exception {
                        ShelfCallback callback = getView();
                        if (callback != null) {
                            callback.onDelete();
                        }
                    }
                });
    }
}
