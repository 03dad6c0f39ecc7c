/*
 * Gathers everything a purchase screen needs for one book and reports it to a BuyView as numeric
 * states plus data callbacks. load() chooses one of three paths. Epub books fetch download info
 * and fall back to the epub price. Outside the charge flow, a given start chapter is fetched
 * first. Otherwise VIP status, balance and discount are chained, then scoped or summed chapter
 * pricing follows. Earlier steps leave their results in fields that later callbacks read, and
 * every callback drops its result once the view has detached.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase2;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.BookBuyStatusStore;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.DiscountManager;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.biz.user.pay.order.UserBookInfoSnapshotManager;
import com.alnedex.hmreader.app.biz.user.pay.purchase.QueryChapterPricePresenter;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class BuyBookInfoUpdater extends BasePresenter<BuyBookInfoUpdater.BuyView> {

    /**
     * When true, this flag selects the download-charge sum instead of the order-charge sum and
     * epub download type 0 instead of 1. It also bypasses the start-chapter fetch and the VIP-free
     * shortcut.
     */
    private final boolean chargeFlow;
    /**
     * A value above zero makes load() fetch this chapter first, when not in the charge flow. It is
     * also the starting point passed to the chapter price queries.
     */
    private final int startChapterId;
    private final Book book;

    /**
     * This may arrive from the caller; when non-null, queryDiscountInfo reuses it instead of
     * querying. The chain's result overwrites it before pricing is shown.
     */
    private DiscountInfo discountInfo;
    /**
     * These chapter ranges are handed to QueryChapterPricePresenter and to the view for books
     * charged by chapter.
     */
    private List<BookChapterScope> scopes;

    public BuyBookInfoUpdater(Book book, DiscountInfo discountInfo, List<BookChapterScope> scopes, int startChapterId, boolean chargeFlow) {
        this.book = book;
        this.discountInfo = discountInfo;
        this.scopes = scopes;
        this.startChapterId = startChapterId;
        this.chargeFlow = chargeFlow;
        // Inconsistent input, such as a free book or a chapter-charged book without scopes, is
        // only logged here. Nothing is thrown, so load() still runs.
        if (this.book.isFree()) {
            Logging.e("BuyBookInfoUpdater", "逻辑实现错误: 为什么免费书籍，会来查询价格");
        }
        if (this.book.isChargeByChapter() && ListUtils.isEmpty(scopes)) {
            Logging.e("BuyBookInfoUpdater", "逻辑实现错误：按章购买，scopes为空");
        }
    }

    /**
     * These fields are filled step by step by the VIP/balance chain. Either may stay null: VIP is
     * only queried for VIP-free or VIP-discount books, and balance is skipped for an owned
     * VIP-free book.
     */
    private VipStatus vipStatus;
    private BalanceInfo balanceInfo;
    /**
     * Only loadEpub sets this field, and showEpubCharge reads it to decide whether to store a
     * snapshot.
     */
    private EpubDownloadInfo downloadInfo;

    /**
     * State 1 is shown before any request starts; every path later ends in state 2, 3 or 100.
     */
    public void load() {
        BuyView view = getView();
        if (view != null) {
            view.showState(1);
        }
        if (book.isEpubBook()) {
            loadEpub();
        } else {
            if (chargeFlow) {
                loadVipAndBalance();
            } else {
                // With chargeFlow false, startChapterId 5 goes to loadChapter, while 0 goes
                // straight to the VIP/balance chain and logs a debug note for chapter-charged
                // books.
                if (startChapterId > 0) {
                    loadChapter();
                } else {
                    if (book.isChargeByChapter()) {
                        Logging.d("BuyBookInfoUpdater", "可能存在BUG：购买场景下，没有传递startChapterID");
                    }
                    loadVipAndBalance();
                }
            }
        }
    }

    /**
     * The three queries run in sequence because queryBalanceInfo2 reads the vipStatus set by the
     * first step. A failed step forwards its DTO's info in the next type via copyExtInfo instead
     * of querying further.
     */
    private void loadVipAndBalance() {
        queryVipStatus().flatMap(new Function<DTO<VipStatus>, ObservableSource<DTO<BalanceInfo>>>() {
            @Override
            public ObservableSource<DTO<BalanceInfo>> apply(DTO<VipStatus> dto) throws Exception {
                if (dto.success()) {
                    vipStatus = dto.data;
                    // vipStatus must be assigned before this call, since queryBalanceInfo2 decides
                    // through isFreeVipOwned whether to skip the balance query.
                    return queryBalanceInfo2();
                }
                return Observable.just(dto.copyExtInfo());
            }
        }).flatMap(new Function<DTO<BalanceInfo>, ObservableSource<DTO<DiscountInfo>>>() {
            @Override
            public ObservableSource<DTO<DiscountInfo>> apply(DTO<BalanceInfo> dto) throws Exception {
                if (dto.success()) {
                    balanceInfo = dto.data;
                    return queryDiscountInfo();
                }
                return Observable.just(dto.copyExtInfo());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<DiscountInfo>>() {
            @Override
            public void accept(DTO<DiscountInfo> dto) throws Exception {
                BuyView view = getView();
                if (view != null) {
                    if (dto.success()) {
                        discountInfo = dto.data;
                        // An owned VIP-free book outside the charge flow needs no price, so only
                        // the VIP status and state 100 are shown.
                        if (!chargeFlow && isFreeVipOwned(book, vipStatus)) {
                            view.showVip(vipStatus);
                            view.showState(100);
                        } else {
                            // Chapter-charged books are priced through their scopes, and other
                            // books through a charge sum starting at startChapterId.
                            if (book.isChargeByChapter()) {
                                showScopedCharge();
                            } else {
                                loadChapterCharges();
                            }
                        }
                    } else {
                        view.showState(2);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                BuyView view = getView();
                if (view != null) {
                    view.showState(2);
                }
            }
        });
    }

    private void loadChapter() {
        // A successful chapter with a non-blank fileUrl is treated as readable and ends in state
        // 100. A blank fileUrl falls back to the full purchase chain.
        BookApi.loadChapter(book, startChapterId, String.valueOf(startChapterId), null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<TextChapter>>() {
            @Override
            public void accept(ResultDto<TextChapter> dto) throws Exception {
                BuyView view = getView();
                if (view != null) {
                    if (dto.success()) {
                        if (StringUtils.isNotBlank(dto.data.fileUrl)) {
                            if (dto.data.isOrdered()) {

                            }
                            view.showChapter(dto.data);
                            view.showState(100);
                        } else {
                            loadVipAndBalance();
                        }
                    } else {
                        view.showState(2);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                BuyView view = getView();
                if (view != null) {
                    view.showState(2);
                }
            }
        });
    }

    private void loadEpub() {
        // The charge flow requests download type 0; the other flows request type 1.
        int downloadType = chargeFlow ? 0 : 1;
        BookApi.loadDownloadInfo(book, downloadType, null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<EpubDownloadInfo>>() {
            @Override
            public void accept(ResultDto<EpubDownloadInfo> dto) throws Exception {
                BuyView view = getView();
                if (view != null) {
                    if (dto.success()) {
                        downloadInfo = dto.data;
                        // An orderStatus of 1 records the book as bought, whether or not a
                        // download URL came back.
                        if (dto.data.orderStatus == 1) {
                            BookBuyStatusStore.setBuyStatus(book, 1);
                        }
                        // A non-blank allUrl means the whole epub can be downloaded, so the flow
                        // ends in state 100 without querying the price.
                        if (StringUtils.isNotBlank(dto.data.allUrl)) {
                            view.showDownloadInfo(dto.data);
                            view.showState(100);
                        } else {
                            loadEpubCharge();
                        }
                    } else {
                        view.showState(2);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                BuyView view = getView();
                if (view != null) {
                    view.showState(2);
                }
            }
        });
    }

    /**
     * Only a snapshot is stored here, and the view is left to the caller. The snapshot requires
     * download info that exists, is not ordered and has a non-blank allUrl.
     */
    private void showEpubCharge(EpubChargeInfo epubChargeInfo) {
        boolean cachable = downloadInfo != null
                && !downloadInfo.isOrdered()
                && StringUtils.isNotBlank(downloadInfo.allUrl);
        if (cachable) {
            UserBookInfoSnapshotManager.saveEpubSnapshot(book, epubChargeInfo);
        }
    }

    private void loadEpubCharge() {
        ChapterChargeApi.getEpubCharge(book.getBookId(), null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<EpubChargeInfo>>() {
            @Override
            public void accept(ResultDto<EpubChargeInfo> dto) throws Exception {
                BuyView view = getView();
                if (view != null) {
                    if (dto.success()) {
                        // The snapshot is stored before the view receives the charge, and then
                        // state 3 reports that price info was delivered.
                        showEpubCharge(dto.data);
                        view.showEpubCharge(dto.data);
                        view.showState(3);
                    } else {
                        view.showState(2);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                BuyView view = getView();
                if (view != null) {
                    view.showState(2);
                }
            }
        });
    }

    /**
     * The charge-flow flag picks the download or the order endpoint, and both are queried from
     * startChapterId with 0 as the third argument.
     */
    private void loadChapterCharges() {
        Observable<ResultDto<List<ChaptersChargeInfo>>> request;
        if (chargeFlow) {
            request = ChapterChargeApi.getChapterDownChargeSum(book.getBookId(), startChapterId, 0, null);
        } else {
            request = ChapterChargeApi.getChapterOrderChargeSum(book.getBookId(), startChapterId, 0, null);
        }
        request.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<List<ChaptersChargeInfo>>>() {
            @Override
            public void accept(ResultDto<List<ChaptersChargeInfo>> dto) throws Exception {
                BuyView view = getView();
                if (view != null) {
                    ChaptersChargeInfo chargeInfo = null;
                    // Only the first element of the list is used; a failed response or an empty
                    // list ends in state 2.
                    if (dto.success() && ListUtils.isNotEmpty(dto.data)) {
                        chargeInfo = dto.data.get(0);
                    }
                    if (chargeInfo != null) {
                        // These values come from the earlier chain, so vipStatus and balanceInfo
                        // may be null here.
                        view.showVip(vipStatus);
                        view.showDiscountInfo(discountInfo);
                        view.showBalance(balanceInfo);
                        view.showChaptersCharge(chargeInfo);
                        view.showState(3);
                    } else {
                        view.showState(2);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                BuyView view = getView();
                if (view != null) {
                    view.showState(2);
                }
            }
        });
    }

    /**
     * A fresh price presenter is created on each call and bridged to this view through an
     * anonymous PriceView. It is attached before checkScopesNeedBuy so that its callbacks have a
     * view to report to.
     */
    private void showScopedCharge() {
        final QueryChapterPricePresenter presenter = new QueryChapterPricePresenter(book, startChapterId, chargeFlow);
        presenter.attachView(new QueryChapterPricePresenter.PriceView() {
            @Override
            public void showNothingToPay() {
                BuyView view = getView();
                if (view != null) {
                    view.showVip(vipStatus);
                    view.showDiscountInfo(discountInfo);
                    view.showBalance(balanceInfo);
                    view.showScopes(scopes);
                    view.showState(3);
                }
            }

            @Override
            public void showError(String message) {
                BuyView view = getView();
                if (view != null) {
                    view.showState(2);
                }
            }
        });
        presenter.checkScopesNeedBuy(scopes);
    }

    /**
     * VIP status is queried only for books that are free or discounted for VIP. Any other book
     * gets a successful DTO with null data, so vipStatus ends up null.
     */
    private Observable<DTO<VipStatus>> queryVipStatus() {
        if (Book.isFreeForVIP(book) || Book.isDiscountForVIP(book)) {
            return ModuleRegistry.getUserModule().queryVIPInfo(false);
        }
        return Observable.just(DTO.success(null));
    }

    /**
     * This mirrors the shortcut in loadVipAndBalance: an owned VIP-free book outside the charge
     * flow skips the balance query with a successful null result.
     */
    private Observable<DTO<BalanceInfo>> queryBalanceInfo2() {
        if (!chargeFlow && isFreeVipOwned(book, vipStatus)) {
            return Observable.just(DTO.success(null));
        }
        return ModuleRegistry.getUserModule().queryBalanceInfo(true);
    }

    /**
     * A discount already held wins. Otherwise one is fetched in the charge flow or for
     * VIP-discount books, and every other case succeeds with null.
     */
    private Observable<DTO<DiscountInfo>> queryDiscountInfo() {
        if (discountInfo != null) {
            return Observable.just(DTO.success(discountInfo));
        }
        if (chargeFlow || Book.isDiscountForVIP(book)) {
            return DiscountManager.getInstance().queryDiscountInfo(false, false);
        }
        return Observable.just(DTO.success(null));
    }

    /**
     * The result is true only when the book is VIP-free and a non-null status reports VIP; a null
     * status gives false.
     */
    public static final boolean isFreeVipOwned(Book book, VipStatus vipStatus) {
        return Book.isFreeForVIP(book) && vipStatus != null && vipStatus.isVip();
    }

    /**
     * State 100 comes from a readable chapter, a downloadable epub or an owned VIP-free book.
     * State 3 comes from the epub charge, the chapter charge sum or the scoped price check.
     */
    public interface BuyView {
        // 1: loading, 2: failed, 3: price info delivered, 100: no purchase needed
        void showState(int state);

        void showDownloadInfo(EpubDownloadInfo downloadInfo);

        void showChapter(TextChapter chapter);

        void showVip(VipStatus vipStatus);

        void showBalance(BalanceInfo balanceInfo);

        void showDiscountInfo(DiscountInfo discountInfo);

        void showEpubCharge(EpubChargeInfo epubChargeInfo);

        void showChaptersCharge(ChaptersChargeInfo chaptersChargeInfo);

        void showScopes(List<BookChapterScope> scopes);
    }

    /**
     * Final no-ops cover the chapter, VIP, balance, chapter-charge and scope callbacks. Subclasses
     * implement only state, download info, discount and epub charge.
     */
    public static abstract class BuyViewStub implements BuyView {

        @Override
        public final void showChapter(TextChapter chapter) {

        }

        @Override
        public final void showVip(VipStatus vipStatus) {

        }

        @Override
        public final void showBalance(BalanceInfo balanceInfo) {

        }

        @Override
        public final void showChaptersCharge(ChaptersChargeInfo chaptersChargeInfo) {

        }

        @Override
        public final void showScopes(List<BookChapterScope> scopes) {

        }

    }

    /**
     * Final no-ops cover the two epub callbacks, so subclasses cannot override them and handle
     * only the text-book callbacks.
     */
    public static abstract class BuyViewAdapter implements BuyView {

        @Override
        public final void showDownloadInfo(EpubDownloadInfo downloadInfo) {

        }

        @Override
        public final void showEpubCharge(EpubChargeInfo epubChargeInfo) {

        }

    }

    /**
     * The chapter callback becomes a final no-op as well, on top of the two epub ones.
     */
    public static abstract class BuyChapterViewAdapter extends BuyViewAdapter {

        @Override
        public final void showChapter(TextChapter chapter) {

        }
    }

}
