/*
 * Prepares a book purchase starting at one chapter by collecting the discount, VIP status, balance
 * and the chapter ranges to order, then hands control to a subclass through onPurchaseStep with
 * step 1, 2 or 3. startPurchase is the entry point. EPUB books first load download info; they stop
 * at step 3 when a full download URL exists, or otherwise fetch EPUB charge info before joining
 * the shared query chain. queryPurchaseChain runs discount, VIP, balance and scopes as chained
 * RxJava flatMaps, and a failed step skips the rest by passing its DTO on through copyExtInfo.
 * Results land in fields that subclasses read, and fields that are already filled are reused
 * instead of queried again. Callbacks reach the activity through a weak reference and stop if it
 * is gone or finishing.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase2;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.BookBuyStatusStore;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.user.DiscountManager;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.app.biz.user.pay.order.UserBookInfoSnapshotManager;
import com.alnedex.hmreader.app.biz.user.pay.purchase.QueryChapterPricePresenter;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

/**
 * Subclasses implement onPurchaseStep to show the purchase UI. Step 1 follows a free non-EPUB book
 * or a per-chapter book whose ranges were checked. Step 2 follows a free EPUB, loaded EPUB charge
 * info, or a loaded whole-book chapter charge. Step 3 follows an EPUB whose full download URL is
 * already available.
 */
public abstract class BookPurchaseController {

    /**
     * Held weakly; every callback reads it again and checks isActivityAlive before touching the
     * UI.
     */
    protected final WeakReference<HMBaseActivity> activityRef;
    public final Book book;
    public final int chapterIndex;
    /**
     * May be preset through setVipStatus2; while it is non-null, queryVipStatus returns it without
     * a request.
     */
    public VipStatus vipStatus;
    protected IUserModule userModule;
    public int chargeState = -1;
    /**
     * Set when the chain succeeds; removeScopesWithoutPrice later shrinks this same list in place.
     */
    public List<BookChapterScope> chapterScopes;
    public ChaptersChargeInfo chapterCharge;
    public DiscountInfo discountInfo;
    public BalanceInfo balanceInfo;
    protected EpubChargeInfo epubChargeInfo;
    /**
     * Set only when the download info carries a usable full URL, just before step 3.
     */
    protected EpubDownloadInfo catalogInfo;
    /**
     * Set on any successful download-info response; cacheEpubCharge reads its ordered flag and
     * URL.
     */
    public EpubDownloadInfo catalogResult;
    /**
     * Set by cancelling the loading dialog; only the final callbacks of queryPurchaseChain check
     * it.
     */
    protected boolean cancelled = false;
    /**
     * Gates both showing and hiding the dialog, so a caller that turns it off gets a flow with no
     * loading UI.
     */
    protected boolean showLoading = true;
    /**
     * The one message toasted for every failure path in this class.
     */
    protected final String errorMessage;

    protected BookPurchaseController(HMBaseActivity activity, Book book,
                                     int chapterIndex,
                                     String errorMessage) {
        activityRef = new WeakReference<>(activity);
        this.book = book;
        this.chapterIndex = chapterIndex;
        this.userModule = ModuleRegistry.getUserModule();
        this.errorMessage = errorMessage;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public BookPurchaseController setVipStatus2(VipStatus vipStatus) {
        this.vipStatus = vipStatus;
        return this;
    }

    /**
     * Walks the configured scopes in order, keeping the ratio of the last scope whose count is at
     * most chapterNum, and stops at the first larger count, so the list must be ascending by
     * count. With scopes (10, 0.9) and (50, 0.8), chapterNum 30 gives 0.9; chapterNum 5 or an
     * empty list gives 1.
     */
    public static float getBatchDiscount(int chapterNum) {
        float discount = 1;
        for (ConfigInfo.ChapterOrderScope scope : AppConfigHelper.getConfigInfo().batchOrderChapterScope) {
            if (chapterNum >= scope.count) {
                discount = scope.ratio;
            } else {
                break;
            }
        }
        return discount;
    }

    /**
     * Cancelling the dialog only raises the cancelled flag; requests already in flight keep
     * running.
     */
    protected void showLoading(HMBaseActivity activity) {
        if (showLoading)
            activity.showLoadingDialog(R.string.loading_common_text, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
    }

    protected void hideLoading(HMBaseActivity activity) {
        if (showLoading)
            activity.hideLoadingDialog();
    }

    protected abstract void onPurchaseStep(HMBaseActivity activity, int step);

    /**
     * EPUB books and books sold as a whole, being neither per-chapter nor free, get empty scopes.
     * Per-chapter or free books get ranges built from chapterIndex.
     */
    protected DTO<List<BookChapterScope>> loadChapterScopes(Book book) {
        //EPUB无需订购章节区间
        if (book.isEpubBook())
            return DTO.success(ChapterScopeCalculator.getEmptyScopes());

        DTO<List<BookChapterScope>> dto;
        if (!book.isChargeByChapter() && !book.isFree()) {
            dto = DTO.success(ChapterScopeCalculator.getEmptyScopes());
        } else {
            dto = ChapterScopeCalculator.buildOrderScopes(this.book, chapterIndex);
        }
        return dto;
    }

    /**
     * When the book is neither free nor discounted for VIP, this yields success with null data, so
     * the chain goes on without a VIP request and vipStatus becomes null.
     */
    private Observable<DTO<VipStatus>> queryVipStatus() {
        if (vipStatus != null)
            return Observable.just(DTO.success(vipStatus));

        if (!Book.isFreeForVIP(book) && !Book.isDiscountForVIP(book)) {
            return Observable.just(DTO.<VipStatus>success(null));
        }

        return userModule.queryVIPInfo(true);
    }

    /**
     * Reuses an already-loaded balance; otherwise it asks the user module.
     */
    private Observable<DTO<BalanceInfo>> queryBalance() {
        if (balanceInfo != null)
            return Observable.just(DTO.success(balanceInfo));

        return userModule.queryBalanceInfo(true);
    }

    protected void cancel() {
        cancelled = true;
    }

    /**
     * Final entry point; it does nothing when the activity is already gone. The loading dialog
     * shown here is hidden by whichever path ends the flow.
     */
    public final void startPurchase() {
        HMBaseActivity activity = activityRef.get();
        if (!isActivityAlive(activity))
            return;

        showLoading(activity);

        if (book.isEpubBook()) {
            loadCatalog();
        } else {
            queryPurchaseChain();
        }
    }

    /**
     * Fire-and-forget: errors are swallowed by noThrow, and the snapshot is saved only on a
     * successful DTO.
     */
    @SuppressLint("CheckResult")
    private void saveEpubCharge() {
        queryEpubCharge().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<EpubChargeInfo>>() {
                    @Override
                    public void accept(DTO<EpubChargeInfo> epubChargeInfoDTO)
                            throws Exception {
                        if (epubChargeInfoDTO.success()) {
                            UserBookInfoSnapshotManager.saveEpubSnapshot(
                                    book, epubChargeInfoDTO.data
                            );
                        }
                    }
                }, RxUtils.<Throwable>noThrow());
    }

    /**
     * Fetches download info for EPUB books; on failure or error it hides loading and toasts.
     */
    @SuppressLint("CheckResult")
    private void loadCatalog() {
        BookApi.loadDownloadInfo(book, 1, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<EpubDownloadInfo>>() {
                    @Override
                    public void accept(ResultDto<EpubDownloadInfo> result) throws Exception {
                        HMBaseActivity activity = activityRef.get();
                        if (!isActivityAlive(activity))
                            return;

                        if (result.success()) {
                            catalogResult = result.data;
                            String allUrl = result.data.allUrl;
                            //标识下载的epub书籍是否购买过
                            if (result.data.isOrdered()) {
                                // Records the purchased state locally as soon as the server
                                // reports the book as ordered.
                                BookBuyStatusStore.setBuyStatus(book, 1);
                            }
                            // A blank URL or the literal text "null" counts as no full download,
                            // which sends the flow to the charge query instead.
                            if (StringUtils.isNotBlank(allUrl) && !allUrl.trim().equalsIgnoreCase("null")) {
                                hideLoading(activity);
                                catalogInfo = result.data;
                                // Step 3 fires before the snapshot save, which runs asynchronously
                                // and does not affect the UI.
                                onPurchaseStep(activity, 3);

                                //如果没有购买，则要准备缓存
                                if (!result.data.isOrdered()) {
                                    saveEpubCharge();
                                }
                            } else {
                                loadEpubAndPurchase();
                            }
                        } else {
                            hideLoading(activity);
                            activity.showToast(errorMessage);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HMBaseActivity activity = activityRef.get();
                        if (!isActivityAlive(activity))
                            return;

                        hideLoading(activity);
                        activity.showToast(errorMessage);
                    }
                });
    }

    /**
     * Caches the charge info in epubChargeInfo, so the later purchaseEpub call reuses it through
     * queryEpubCharge instead of requesting it again.
     */
    private void loadEpubAndPurchase() {
        queryEpubCharge().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<EpubChargeInfo>>() {
                    @Override
                    public void accept(DTO<EpubChargeInfo> dto) throws Exception {
                        HMBaseActivity activity = activityRef.get();
                        if (!isActivityAlive(activity))
                            return;

                        if (dto.success()) {
                            epubChargeInfo = dto.data;

                            if (epubChargeInfo.book != null) {
                                // Overwrites the book's vipBookType with the server's value before
                                // the chain runs.
                                book.vipBookType = String.valueOf(epubChargeInfo.book.vipBookType);
                            }
                            queryPurchaseChain();
                        } else {
                            hideLoading(activity);
                            activity.showToast(errorMessage);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HMBaseActivity activity = activityRef.get();
                        if (!isActivityAlive(activity))
                            return;

                        hideLoading(activity);
                        activity.showToast(errorMessage);
                    }
                });
    }

    /**
     * queryPurchaseChain discount > vipStatus > balance > buyScopes
     * 1.折扣  2.VIP  3.余额  4.订购区间
     */
    @SuppressLint("CheckResult")
    private void queryPurchaseChain() {
        // Each flatMap moves on only when the previous DTO succeeded and stores its data in a
        // field. On failure it wraps the same DTO as the next type, so the final subscriber
        // receives the failure and toasts. On success the loading dialog stays up until
        // onChapterScopesLoaded picks a path.
        queryDiscount()
                .flatMap(new Function<DTO<DiscountInfo>, ObservableSource<DTO<VipStatus>>>() {
                    @Override
                    public ObservableSource<DTO<VipStatus>> apply(DTO<DiscountInfo> discountInfoDTO)
                            throws Exception {
                        Observable<DTO<VipStatus>> next;
                        if (discountInfoDTO.success()) {
                            discountInfo = discountInfoDTO.data;
                            next = queryVipStatus();
                        } else {
                            next = Observable.just(discountInfoDTO.copyExtInfo());
                        }
                        return next;
                    }
                })
                .flatMap(new Function<DTO<VipStatus>, ObservableSource<DTO<BalanceInfo>>>() {
                    @Override
                    public ObservableSource<DTO<BalanceInfo>> apply(DTO<VipStatus> vipInfoDTO) throws Exception {
                        Observable<DTO<BalanceInfo>> next;
                        if (vipInfoDTO.success()) {
                            vipStatus = vipInfoDTO.data;
                            next = queryBalance();
                        } else {
                            next = Observable.just(vipInfoDTO.copyExtInfo());
                        }
                        return next;
                    }
                })
                .flatMap(new Function<DTO<BalanceInfo>, ObservableSource<DTO<List<BookChapterScope>>>>() {
                    @Override
                    public ObservableSource<DTO<List<BookChapterScope>>> apply(DTO<BalanceInfo> balanceDTO)
                            throws Exception {
                        Observable<DTO<List<BookChapterScope>>> next;
                        if (balanceDTO.success()) {
                            balanceInfo = balanceDTO.data;
                            next = Observable.just(loadChapterScopes(book));
                        } else {
                            next = Observable.just(balanceDTO.copyExtInfo());
                        }
                        return next;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<BookChapterScope>>>() {
                    @Override
                    public void accept(DTO<List<BookChapterScope>> listDTO) throws Exception {
                        // A cancelled flow drops the result without showing any step.
                        if (cancelled)
                            return;

                        if (listDTO.success()) {
                            chapterScopes = listDTO.data;
                            onChapterScopesLoaded(chapterScopes);
                        } else {
                            HMBaseActivity activity = activityRef.get();
                            if (!isActivityAlive(activity))
                                return;

                            hideLoading(activity);
                            activity.showToast(errorMessage);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HMBaseActivity activity = activityRef.get();
                        if (!isActivityAlive(activity) || cancelled)
                            return;

                        hideLoading(activity);
                        activity.showToast(errorMessage);
                    }
                });
    }

    /**
     * Reuses a loaded discount; books without a VIP discount get success with null data and no
     * request.
     */
    private Observable<DTO<DiscountInfo>> queryDiscount() {
        if (discountInfo != null)
            return Observable.just(DTO.success(discountInfo));

        if (!Book.isDiscountForVIP(book)) {
            return Observable.just(DTO.<DiscountInfo>success(null));
        }
        return DiscountManager.getInstance().queryDiscountInfo(false, false);
    }

    /**
     * 获取订购区间成功后
     */
    protected void onChapterScopesLoaded(final List<BookChapterScope> scopes) {
        HMBaseActivity activity = activityRef.get();
        if (!isActivityAlive(activity))
            return;

        // A free book skips every price lookup: EPUB goes to step 2, other books to step 1.
        if (book.isFree()) {//整本免费
            hideLoading(activity);
            if (book.isEpubBook())
                onPurchaseStep(activity, 2);
            else
                onPurchaseStep(activity, 1);
            return;
        }

        // A per-chapter non-EPUB book goes to the range-price check; whole-book books go to EPUB
        // charge or chapter charge below.
        if (book.isChargeByChapter() && !book.isEpubBook()) {//按章计费
            showChapterChargeDialog(scopes);
            return;
        }

        if (book.isEpubBook()) {//EPUB
            purchaseEpub();
        } else {
            loadChapterCharge();
        }

    }

    /**
     * 应用优惠订购区间
     */
    private void applyDiscounts(List<BookChapterScope> scopes) {
        // Ranges without price info are skipped. The discount comes from the number of charged
        // chapters in the range, not its chapter count.
        for (BookChapterScope scope : scopes) {
            if (scope.mPriceInfo == null)
                continue;

            scope.mDiscount = BigDecimal.valueOf(getBatchDiscount(scope.mPriceInfo.chargeChapters));
        }
    }

    /**
     * The index advances only when an entry is kept, and size shrinks on each removal, so runs of
     * unpriced entries are all removed. For example, with [A(no price), B(no price), C]: i stays 0
     * while A and then B are removed, C is kept, i becomes 1 and the loop ends.
     */
    private void removeScopesWithoutPrice() {
        for (int i = 0, size = chapterScopes.size(); i < size; ) {
            BookChapterScope scope = chapterScopes.get(i);
            if (scope.mPriceInfo == null) {
                Logging.e("BuyBookController", "scope:[" + scope.mChapterCount + "]没有price信息，删除");
                chapterScopes.remove(i);
                size--;
            } else {
                i++;
            }
        }
    }

    /**
     * 显示按章支付
     */
    private void showChapterChargeDialog(final List<BookChapterScope> scopes) {
        // The presenter reports through the attached view: showNothingToPay prunes and discounts
        // the ranges and then shows step 1, while showError toasts.
        QueryChapterPricePresenter qcpp = new QueryChapterPricePresenter(book, chapterIndex, false);
        qcpp.attachView(new QueryChapterPricePresenter.PriceView() {
            @Override
            public void showNothingToPay() {
                HMBaseActivity activity = activityRef.get();
                if (!isActivityAlive(activity))
                    return;

                // When reached from the chain, scopes and chapterScopes are the same list, so this
                // pruning also affects the list that applyDiscounts walks.
                removeScopesWithoutPrice();
                hideLoading(activity);
                applyDiscounts(scopes);
                onPurchaseStep(activity, 1);
            }

            @Override
            public void showError(String msg) {
                HMBaseActivity activity = activityRef.get();
                if (!isActivityAlive(activity))
                    return;

                hideLoading(activity);
                activity.showToast(errorMessage);
            }
        });
        qcpp.checkScopesNeedBuy(scopes);
    }

    /**
     * Returns the cached charge info when present; otherwise it requests it and turns the
     * ResultDto into a DTO with copy.
     */
    private Observable<DTO<EpubChargeInfo>> queryEpubCharge() {
        if (epubChargeInfo != null)
            return Observable.just(DTO.success(epubChargeInfo));

        return ChapterChargeApi.getEpubCharge(book.getBookId(), null)
                .flatMap(new Function<ResultDto<EpubChargeInfo>, Observable<DTO<EpubChargeInfo>>>() {
                    @Override
                    public Observable<DTO<EpubChargeInfo>> apply(ResultDto<EpubChargeInfo> epubChargeInfoResultDto)
                            throws Exception {
                        return Observable.just(epubChargeInfoResultDto.copy());
                    }
                });
    }

    /**
     * Saves a snapshot only when download info was loaded, the book is not ordered, and allUrl is
     * not blank.
     */
    private void cacheEpubCharge(EpubChargeInfo epubChargeInfo) {
        boolean shouldCacheCharge = catalogResult != null
                && !catalogResult.isOrdered() && StringUtils.isNotBlank(catalogResult.allUrl);
        if (shouldCacheCharge)
            UserBookInfoSnapshotManager.saveEpubSnapshot(book, epubChargeInfo);
    }

    /**
     * 购买EPUB
     */
    @SuppressLint("CheckResult")
    private void purchaseEpub() {
        // Loading is hidden before the result is checked, so both success and failure leave no
        // dialog.
        queryEpubCharge().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<EpubChargeInfo>>() {
                    @Override
                    public void accept(DTO<EpubChargeInfo> dto) throws Exception {
                        HMBaseActivity activity = activityRef.get();
                        if (!isActivityAlive(activity))
                            return;

                        hideLoading(activity);
                        if (dto.success()) {
                            cacheEpubCharge(dto.data);
                            epubChargeInfo = dto.data;
                            onPurchaseStep(activity, 2);
                        } else {
                            activity.showToast(errorMessage);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HMBaseActivity activity = activityRef.get();
                        if (!isActivityAlive(activity))
                            return;

                        hideLoading(activity);
                        activity.showToast(errorMessage);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void loadChapterCharge() {
        ChapterChargeApi.getChapterOrderChargeSum(book.getBookId(), chapterIndex,
                0, null
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<List<ChaptersChargeInfo>>>() {
                    @Override
                    public void accept(ResultDto<List<ChaptersChargeInfo>> result) throws Exception {
                        HMBaseActivity activity = activityRef.get();
                        if (!isActivityAlive(activity))
                            return;

                        if (result.success()) {
                            hideLoading(activity);
                            chapterCharge = result.data.get(0);
                            onPurchaseStep(activity, 2);
                        } else {
                            hideLoading(activity);
                            activity.showToast(errorMessage);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HMBaseActivity activity = activityRef.get();
                        if (!isActivityAlive(activity))
                            return;

                        hideLoading(activity);
                        activity.showToast(errorMessage);
                    }
                });
    }

    /**
     * A null activity means it was garbage-collected; destroyed or finishing activities must not
     * receive dialogs or toasts either.
     */
    private boolean isActivityAlive(HMBaseActivity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }
}
