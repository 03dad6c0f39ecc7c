/*
 * Fetches EPUB download info for a book and hands it to the attached DownloadPresenter, recording
 * the purchase state along the way. loadInfo runs the request on an io thread and handles the
 * result on the main thread. If the book is not yet bought but has a full URL, it also fetches the
 * charge info and saves it as a snapshot.
 */
package com.alnedex.hmreader.app.biz.user.download.manager;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.BookBuyStatusStore;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.app.biz.user.download.presenter.DownloadPresenter;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.order.UserBookInfoSnapshotManager;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EpubInfoPresenter extends BasePresenter<DownloadPresenter> {

    private void loadChargeInfo(final Book book, final int type) {
        // Saves the snapshot only when the result reports success; any error is handed to
        // RxUtils.noThrow().
        ChapterChargeApi.getEpubCharge(book.getBookId(), null)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<EpubChargeInfo>>() {
            @Override
            public void accept(ResultDto<EpubChargeInfo> epubChargeInfoResultDto) throws Exception {
                if (epubChargeInfoResultDto.success()) {
                    UserBookInfoSnapshotManager.saveEpubSnapshot(book, epubChargeInfoResultDto.data);
                }
            }
        }, RxUtils.noThrow());
    }

    @SuppressLint("CheckResult")
    public void loadInfo(final Book book, final int type) {
        BookApi.loadDownloadInfo(book, type, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<EpubDownloadInfo>>() {
            @Override
            public void accept(ResultDto<EpubDownloadInfo> epubDownloadInfoResultDto) throws Exception {
                EpubDownloadInfo downloadInfo = epubDownloadInfoResultDto.data;
                // An ordered book is marked as bought (1) straight away; otherwise, a non-blank
                // full URL means the charge info is still needed.
                if (epubDownloadInfoResultDto.success()) {
                    if (downloadInfo.isOrdered()) {
                        BookBuyStatusStore.setBuyStatus(book, 1);
                    } else if (StringUtils.isNotBlank(downloadInfo.allUrl)) {
                        loadChargeInfo(book, type);
                    }
                }

                // This runs whether or not the request succeeded. Null data goes to startLoading;
                // otherwise bookId is overwritten with the book's id and the info is passed on.
                DownloadPresenter downloadPresenter = getView();
                if (downloadInfo == null) {
                    downloadPresenter.startLoading();
                } else {
                    downloadInfo.bookId = book.bookId;
                    downloadPresenter.setDownloadListener(downloadInfo);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed request takes the same path as missing data.
                getView().startLoading();
            }
        });
    }
}
