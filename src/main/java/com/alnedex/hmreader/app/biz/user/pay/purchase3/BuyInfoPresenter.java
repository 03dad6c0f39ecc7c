/*
 * Works out in the background whether a book is bought and, if not, gets its pricing, caching
 * results in BookBuyStatusStore and showing them through the view. checkBookInfo ignores other
 * books and requests already in flight, and skips books the store already marks as bought.
 * Otherwise it loads download info. Depending on the answer it stores the order status, quietly
 * refreshes the charge snapshot through syncChargeInfo, or loads pricing for the view through
 * loadChargeInfo. The requesting flag blocks overlapping checks and is cleared on each branch that
 * ends a check.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase3;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.BookBuyStatusStore;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.app.biz.user.pay.order.UserBookInfoSnapshotManager;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class BuyInfoPresenter extends BasePresenter<BuyInfoPresenter.BuyInfoView> {

    private final Book book;
    /**
     * True from the start of a check until the download-info step or the pricing step finishes.
     */
    private boolean requesting = false;

    public BuyInfoPresenter(Book book) {
        this.book = book;
    }

    public void checkBookInfo(IBook data) {
        // A reference comparison: only the exact Book instance this presenter was built with is
        // checked.
        if (data != book) return;
        if (requesting) return;
        // 购买状态已经确立
        if (BookBuyStatusStore.getBuyStatus(book) == Boolean3.TRUE) return;
        requesting = true;
        // 获取书籍信息
        BookApi.loadDownloadInfo(this.book, 1, null).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<EpubDownloadInfo>>() {
                    @Override
                    public void accept(ResultDto<EpubDownloadInfo> result) throws Exception {
                        onDownloadInfo(result);
                    }

                    public void onDownloadInfo(ResultDto<EpubDownloadInfo> result) throws Exception {
                        if (!result.success()) {
                            // 未成功获取书籍信息
                            requesting = false;
                        }
                        // 加载成功，书籍已购买，直接保存购买状态
                        else if (result.data.isOrdered()) {
                            BookBuyStatusStore.setBuyStatus(book, result.data.orderStatus);
                            requesting = false;
                        }
                        // 加载成功，书籍未购买，同步计费信息
                        else if (StringUtils.isNotBlank(result.data.allUrl)) {
                            requesting = false;
                            syncChargeInfo();
                        }
                        // 书籍未购买，加载计费信息
                        else if (null == getView()) {
                            requesting = false;
                        } else {
                            // requesting stays true here; loadChargeInfo clears it when its
                            // request ends.
                            loadChargeInfo();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onDownloadError(throwable);
                    }

                    public void onDownloadError(Throwable e) throws Exception {
                        requesting = false;
                    }
                });
    }

    /**
     * 同步加载所有信息
     */
    private void syncChargeInfo() {
        // Errors are swallowed by RxUtils.noThrow, and a failed result saves nothing.
        ChapterChargeApi.getEpubCharge(book.getBookId(), null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<EpubChargeInfo>>() {
                    @Override
                    public void accept(DTO<EpubChargeInfo> epubChargeInfoDTO) throws Exception {
                        onSyncResult(epubChargeInfoDTO);
                    }

                    public void onSyncResult(DTO<EpubChargeInfo> dto) throws Exception {
                        // 同步加载成功，保存快照
                        if (dto.success())
                            UserBookInfoSnapshotManager.saveEpubSnapshot(book, dto.data);
                    }
                }, RxUtils.noThrow());
    }


    /**
     * 加载书籍计费信息
     */
    private void loadChargeInfo() {
        ChapterChargeApi.getEpubCharge(book.getBookId(), null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<EpubChargeInfo>>() {
                    @Override
                    public void accept(ResultDto<EpubChargeInfo> epubChargeInfoResultDto) throws Exception {
                        onChargeInfo(epubChargeInfoResultDto);
                    }

                    public void onChargeInfo(ResultDto<EpubChargeInfo> result) throws Exception {
                        // Cleared first, so the early return on failure also frees the presenter
                        // for the next check.
                        requesting = false;
                        if (!result.success()) {
                            return;
                        }
                        // 界面已销毁或书籍无价格时不提示
                        BuyInfoView view = getView();

                        // Pricing is cached and shown only with a live view, book pricing present
                        // and a positive selected price; a price of 0 stores nothing and shows
                        // nothing.
                        if (null != view && result.data.book != null && result.data.book.selectPrice() > 0) {
                            BookBuyStatusStore.saveChargeInfo(book, result.data);
                            // 提示用户购买状态
                            view.showChargeInfo(book, result.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onChargeError(throwable);
                    }

                    public void onChargeError(Throwable e) throws Exception {
                        requesting = false;
                    }
                });
    }

    /**
     * Implemented by the screen that displays the pricing for an unbought book.
     */
    public interface BuyInfoView {

        void showChargeInfo(Book book, EpubChargeInfo chargeInfo);
    }
}
