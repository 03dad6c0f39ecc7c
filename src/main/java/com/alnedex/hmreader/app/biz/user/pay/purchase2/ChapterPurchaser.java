/*
 * Runs the chapter download and purchase flow for one book, from a cancellable loading dialog
 * through to the download fragment. It first fetches the catalog to settle the starting chapter id
 * and its 1-based position. It then chains discount, VIP status and balance lookups, and each
 * lookup reuses a value the instance already holds. Free and per-chapter books then get download
 * scopes built on a background executor with a default selection; other books get one charge
 * summary. The fragment receives this object and reads its public fields. Callbacks check that the
 * activity is still alive, and most also check the cancel flag; a failure hides loading and toasts
 * errorMessage.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase2;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.TextCatalog;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookCatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.user.DiscountManager;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.listener.UserActionListener;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.download.chapters.DownloadChaptersFragment;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 章购买器，依次加载目录、折扣、VIP状态和余额后显示下载对话框
 */
public class ChapterPurchaser {

    public final Book book;
    /**
     * Starting chapter; a value of zero or less means the first catalog chapter, and the catalog
     * step overwrites it with that chapter's id.
     */
    public int chapterId;
    public TextCatalog catalog;
    /**
     * 1-based position of chapterId in the catalog; it stays -1 when the id is not found.
     */
    public int chapterIndex = -1;
    public List<BookChapterScope> chapterScopes;
    /**
     * Index into chapterScopes chosen by commitScopes' listener; -1 until then.
     */
    public int selectedScopeIndex = -1;
    public VipStatus vipStatus;
    public BalanceInfo balanceInfo;
    public DiscountInfo discountInfo;
    public ChaptersChargeInfo chargeInfo;
    public UserActionListener callback;

    /**
     * Held weakly, so a callback that arrives after the activity is gone gets null and returns
     * without touching UI.
     */
    protected final WeakReference<HMBaseActivity> activityRef;
    protected IUserModule userModule;
    /**
     * Set when the loading dialog is cancelled; requests already running still deliver, and their
     * results are then ignored.
     */
    protected boolean cancelled = false;
    protected final String errorMessage;

    private String downloadTag;

    public ChapterPurchaser(HMBaseActivity activity, Book book, int chapterId, String errorMessage,
                            String downloadTag, UserActionListener callback) {
        activityRef = new WeakReference<>(activity);
        this.book = book;
        this.chapterId = chapterId;
        this.userModule = ModuleRegistry.getUserModule();
        this.errorMessage = errorMessage;
        this.downloadTag = downloadTag;
        this.callback = callback;
    }

    /**
     * 显示加载对话框
     */
    protected void showLoading(HMBaseActivity activity) {
        // Cancelling the dialog only raises the flag; nothing is unsubscribed.
        activity.showLoadingDialog(R.string.loading_common_text, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });
    }

    /**
     * 隐藏加载对话框
     */
    protected void hideLoading(HMBaseActivity activity) {
        activity.hideLoadingDialog();
    }

    /**
     * 取消购买，这里使用简单的设置标记
     */
    protected void cancel() {
        cancelled = true;
    }

    /**
     * 显示下载对话框，{@link DownloadChaptersFragment}
     */

    protected void showDownloadDialog(HMBaseActivity activity, int selectedIndex) {
        DownloadChaptersFragment downloadFrag;
        // Free and per-chapter books use the scope-based fragment built from chapterScopes; other
        // books come through loadChapterCharge and use chargeInfo.
        if (book.isFree() || book.isChargeByChapter()) {
            downloadFrag = DownloadChaptersFragment.newInstance(this, chapterId, downloadTag);
        } else {
            downloadFrag = DownloadChaptersFragment.newInstanceWithChargeInfo(this, chapterId, downloadTag);
        }
        downloadFrag.show(activity.getSupportFragmentManager(), "download-1");
    }

    /**
     * 开始购买流程
     */
    public final void start() {
        HMBaseActivity activity = activityRef.get();
        // With no live activity, start does nothing, not even show a loading dialog.
        if (!isActivityAlive(activity)) {
            return;
        }

        // Loading is shown before the first request; every later exit path either hides it or
        // returns because of cancel or a dead activity.
        showLoading(activity);
        loadCatalog();
    }

    /**
     * 加载目录
     */
    private void loadCatalog() {
        //章目录
        Observable<DTO<ICatalog>> observable = new BookCatalogRepository().fetchCatalog(book);
        // Results are delivered on the main thread, so the handlers below can touch the activity
        // directly.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<ICatalog>>() {
            @Override
            public void accept(DTO<ICatalog> catalogDTO) throws Exception {
                handleCatalog(catalogDTO);
            }

            private void handleCatalog(DTO<ICatalog> catalogDTO) throws Exception {
                if (cancelled) {
                    return;
                }
                if (catalogDTO.success()) {
                    // The cast assumes the repository returns a TextCatalog for this book.
                    catalog = (TextCatalog) catalogDTO.data;
                    if (ListUtils.isNotEmpty(catalog.catalog)) {
                        // No explicit chapter means reading from the first chapter, whose position
                        // is 1.
                        if (chapterId <= 0) {
                            chapterId = catalog.catalog.get(0).getChapterId();
                            chapterIndex = 1;
                        } else {
                            int catalogSize = catalog.catalog.size();
                            // The loop has no break, so a later duplicate id wins. For example, a
                            // match at list index 4 gives chapterIndex 5.
                            for (int index = 0; index < catalogSize; index++) {
                                int currentChapterId = catalog.get(index).getChapterId();
                                if (currentChapterId == chapterId) {
                                    chapterIndex = index + 1;
                                }
                            }
                        }

                        // Only a successful, non-empty catalog continues the chain; the return
                        // skips the error toast below.
                        loadVipAndDiscount();
                        return;
                    }
                }
                // Reached when the fetch failed or the catalog list was empty.
                HMBaseActivity activity = activityRef.get();
                if (!isActivityAlive(activity) || cancelled) {
                    return;
                }
                hideLoading(activity);
                activity.showToast(errorMessage);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable catalogThrowable) throws Exception {
                HMBaseActivity activity = activityRef.get();
                if (!isActivityAlive(activity) || cancelled) {
                    return;
                }
                hideLoading(activity);
                activity.showToast(errorMessage);
            }
        });
    }

    /**
     * 依次加载折扣、VIP状态和余额
     */
    @SuppressLint("CheckResult")
    private void loadVipAndDiscount() {
        // The three lookups run in order: discount, then VIP status, then balance. When a step
        // fails, the next query is not made. Instead the failed result is passed on as
        // copyExtInfo() in the next step's type, and the subscriber handles it.
        getDiscountInfo().flatMap(new Function<DTO<DiscountInfo>, ObservableSource<DTO<VipStatus>>>() {

            @Override
            public ObservableSource<DTO<VipStatus>> apply(DTO<DiscountInfo> discountInfoDTO) throws Exception {
                Observable<DTO<VipStatus>> observable;
                if (discountInfoDTO.success()) {
                    discountInfo = discountInfoDTO.data;
                    observable = queryVipStatus();
                } else {
                    observable = Observable.just(discountInfoDTO.copyExtInfo());
                }
                return observable;
            }
        }).flatMap(new Function<DTO<VipStatus>, ObservableSource<DTO<BalanceInfo>>>() {

            @Override
            public ObservableSource<DTO<BalanceInfo>> apply(DTO<VipStatus> vipStatusDTO) throws Exception {
                Observable<DTO<BalanceInfo>> observable;
                if (vipStatusDTO.success()) {
                    vipStatus = vipStatusDTO.data;
                    observable = queryBalanceInfo();
                } else {
                    observable = Observable.just(vipStatusDTO.copyExtInfo());
                }
                return observable;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<BalanceInfo>>() {

            @Override
            public void accept(DTO<BalanceInfo> balanceInfoDTO) throws Exception {
                handleBalance(balanceInfoDTO);
            }

            // A successful balance is the last lookup before the scopes are built; a failure ends
            // the flow with the toast.
            private void handleBalance(DTO<BalanceInfo> balanceInfoDTO) throws Exception {
                if (cancelled) {
                    return;
                }

                if (balanceInfoDTO.success()) {
                    balanceInfo = balanceInfoDTO.data;
                    loadChargeScopes();
                } else {
                    HMBaseActivity activity = activityRef.get();
                    if (!isActivityAlive(activity) || cancelled) {
                        return;
                    }
                    hideLoading(activity);
                    activity.showToast(errorMessage);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                HMBaseActivity activity = activityRef.get();
                if (!isActivityAlive(activity) || cancelled) {
                    return;
                }
                hideLoading(activity);
                activity.showToast(errorMessage);
            }
        });
    }

    /**
     * 查询折扣信息，如果已有直接返回，否则重新查询
     */
    private Observable<DTO<DiscountInfo>> getDiscountInfo() {
        // A discount already held on this instance is wrapped as a success, which skips the
        // network call.
        return ((discountInfo != null) ? Observable.just(DTO.success(discountInfo)) :
                DiscountManager.getInstance().queryDiscountInfo(false, false));
    }

    /**
     * 解析各个ChargeScope
     */
    private void loadChargeScopes() {
        // Free books build default scopes with no charge tiers. Per-chapter books fetch their
        // charge tiers first. All other books go to loadChapterCharge.
        if (book.isFree()) {
            commitScopes(null);
        } else if (book.isChargeByChapter()) {
            ChapterChargeApi.getChapterDownChargeSum(book.getBookId(), chapterId, 0, null).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResultDto<List<ChaptersChargeInfo>>>() {
                        @Override
                        public void accept(ResultDto<List<ChaptersChargeInfo>> listResultDto) throws Exception {
                            handleChargeInfos(listResultDto);
                        }

                        private void handleChargeInfos(ResultDto<List<ChaptersChargeInfo>> listResultDto) throws Exception {
                            HMBaseActivity activity = activityRef.get();
                            if (cancelled || !isActivityAlive(activity)) {
                                return;
                            }
                            if (listResultDto.success()) {
                                // The list may be null or empty; buildScopes then falls back to
                                // the calculator's default scopes.
                                commitScopes(listResultDto.data);
                            } else {
                                hideLoading(activity);
                                activity.showToast(errorMessage);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            HMBaseActivity activity = activityRef.get();
                            if (cancelled || !isActivityAlive(activity)) {
                                return;
                            }
                            hideLoading(activity);
                            activity.showToast(errorMessage);
                        }
                    });

        } else {
            loadChapterCharge();
        }
    }

    /**
     * 提交各个Scope
     */
    private void commitScopes(final List<ChaptersChargeInfo> chargeInfos) {
        // Scope building and discounting run through CommonExecutor, and the listener receives the
        // list, or the failure, as an untyped result.
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {
            @Override
            public Object run() throws Exception {
                return generateScopes();
            }

            private List<BookChapterScope> generateScopes() throws Exception {
                // Discounts are applied after building because they need each scope's attached
                // price info.
                List<BookChapterScope> scopes = buildScopes(chargeInfos);
                applyDiscounts(scopes);
                return scopes;
            }

            @Override
            public String getTaskName() {
                return "generateScopesAndCommit";
            }
        }, new CommonExecutor.OnExecuteCompleteListener2() {
            @Override
            public void onExecuteComplete(boolean success, Object result, Throwable throwable) {
                handleScopes(success, (List<BookChapterScope>) result, throwable);
            }

            private void handleScopes(boolean success, List<BookChapterScope> result, Throwable throwable) {
                HMBaseActivity activity = activityRef.get();
                if (cancelled || !isActivityAlive(activity)) {
                    return;
                }

                // A failed task or a null result ends the flow with the error toast.
                if (!success || result == null) {
                    hideLoading(activity);
                    activity.showToast(errorMessage);
                    return;
                }
                chapterScopes = result;
                // The default selection is the first scope whose chapter count equals the
                // configured default batch size. Otherwise it is the last scope. For example,
                // counts 10, 50, 100 with a default of 50 select index 1; a default of 20 selects
                // index 2.
                int batchDownChapterDefault = AppConfigHelper.getConfigInfo().batchDownChapterDefault;
                int scopeSize = result.size();
                for (int i = 0; i < scopeSize; i++) {
                    BookChapterScope scope = result.get(i);
                    if (scope.mChapterCount == batchDownChapterDefault) {
                        selectedScopeIndex = i;
                        break;
                    }
                }
                if (selectedScopeIndex < 0) {
                    selectedScopeIndex = scopeSize - 1;
                }
                hideLoading(activity);
                showDownloadDialog(activity, 1);
            }
        });
    }

    /**
     * 根据章计费档位构建下载档位，<br>
     * 没有计费档位时按默认方式计算
     */
    private List<BookChapterScope> buildScopes(List<ChaptersChargeInfo> chargeInfos) {
        // Free and small tiers are added first, then the paid tiers, so the list reads from
        // cheapest to largest purchase.
        List<BookChapterScope> scopes = new ArrayList<>();
        if (ListUtils.isNotEmpty(chargeInfos)) {
            // 过滤掉章数不大于0的档位
            chargeInfos = ListUtils.filter(chargeInfos, new ListUtils.Check<ChaptersChargeInfo>() {
                @Override
                public boolean check(ChaptersChargeInfo chaptersChargeInfo, int position) {
                    return chaptersChargeInfo.downChapters > 0;
                }
            });
        }

        if (!ListUtils.isEmpty(chargeInfos)) {
            // Tracks the smallest paid tier; free config tiers are only added below this size.
            int minChargeCount = Integer.MAX_VALUE;
            // 档位转成ChapterScope
            List<BookChapterScope> chargeScopes = new ArrayList<>(chargeInfos.size());

            for (ChaptersChargeInfo info : chargeInfos) {
                if (info.downChapters < minChargeCount) {
                    minChargeCount = info.downChapters;
                }

                // Each paid tier becomes a type-2 fee scope with its charge info attached;
                // applyDiscounts reads that info later.
                BookChapterScope scope = new BookChapterScope(2, info.downChapters, null, true);
                scope.mPriceInfo = info;
                chargeScopes.add(scope);
            }

            int startChargeChapter = NumberUtils.parseInt(book.startChargeChapter, 0);
            int scopeAppendLen = -1;
            // 当前章小于收费章，并且小于最小收费档
            if (chapterIndex < startChargeChapter && chapterIndex < minChargeCount) {
                scopeAppendLen = startChargeChapter - chapterIndex;
                BookChapterScope freeScope = new BookChapterScope(1, scopeAppendLen, null, false);
                scopes.add(freeScope);
            }

            // Config counts must exceed scopeAppendLen (all do when it is -1). The loop stops at
            // the first count reaching minChargeCount. For example, counts 10, 20, 50, 100 with
            // scopeAppendLen 15 and a minimum of 50 add only 20.
            for (int count : AppConfigHelper.getConfigInfo().batchDownChapterScope) {
                //大于可追加的长度
                if (count > scopeAppendLen) {
                    if (count >= minChargeCount) {
                        break;
                    }
                    BookChapterScope scope = new BookChapterScope(2, count, null, false);
                    scopes.add(scope);
                }
            }

            //收费档要放在免费档后面。
            scopes.addAll(chargeScopes);

            //如果当前章附近章已经下载则显示提取缓存
            boolean isPrevScopeDownlaoded = true;
            // The downloaded flag carries from scope to scope. Once one scope is not fully cached,
            // every later scope is marked not downloaded without checking the disk.
            for (BookChapterScope scope : scopes) {
                isPrevScopeDownlaoded = ChapterScopeCalculator.ensureChaptersDownloaded(book.getBookId(), catalog.catalog, chapterId, scope.mChapterCount, isPrevScopeDownlaoded);
                scope.mIsDownloaded = isPrevScopeDownlaoded;
            }

            return scopes;
        } else {
            // With no usable tiers, the calculator builds the scopes with alignWithFree FALSE, so
            // none of its scopes is marked as a fee scope.
            return ChapterScopeCalculator.buildDownloadScopes(book, catalog.catalog, chapterId, chapterIndex, book.latestChapterCount, Boolean3.FALSE).data;
        }
    }

    /**
     * 计算并设置折扣率
     */
    private void applyDiscounts(List<BookChapterScope> scopes) {
        for (BookChapterScope scope : scopes) {
            if (scope.mPriceInfo != null) {
                // The ratio is looked up by the tier's charged chapter count, not by its download
                // count.
                float batchDiscount = getBatchDiscount(scope.mPriceInfo.chargeChapters);
                scope.mDiscount = BigDecimal.valueOf(batchDiscount);
            }
        }
    }

    /**
     * Walks the configured order scopes and keeps the ratio of the last one whose count is at most
     * chargeChapters, stopping at the first larger count; 1.0 means no discount. For example,
     * tiers 10 at 0.9, 50 at 0.8 and 100 at 0.7 give 0.8 for 60 chapters.
     */
    public static float getBatchDiscount(int chargeChapters) {
        ConfigInfo configInfo = AppConfigHelper.getConfigInfo();
        float discount = 1.0f;
        for (ConfigInfo.ChapterOrderScope scope : configInfo.batchOrderChapterScope) {
            if (chargeChapters >= scope.count) {
                discount = scope.ratio;
            } else {
                break;
            }
        }
        return discount;
    }


    @SuppressLint("CheckResult")
    private void loadChapterCharge() {
        // Used for books that are neither free nor charged per chapter; this path shows the
        // charge-info fragment and builds no scopes.
        ChapterChargeApi.getChapterDownChargeSum(book.getBookId(), chapterId, 0, null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<List<ChaptersChargeInfo>>>() {
            @Override
            public void accept(ResultDto<List<ChaptersChargeInfo>> result) throws Exception {
                handleChargeInfo(result);
            }

            private void handleChargeInfo(ResultDto<List<ChaptersChargeInfo>> result) throws Exception {
                HMBaseActivity activity = activityRef.get();
                if (!isActivityAlive(activity)) {
                    return;
                }
                if (result.success()) {
                    hideLoading(activity);
                    // Only the first charge summary in the list is kept.
                    chargeInfo = result.data.get(0);
                    showDownloadDialog(activity, 2);
                } else {
                    hideLoading(activity);
                    activity.showToast(errorMessage);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                HMBaseActivity activity = activityRef.get();
                if (!isActivityAlive(activity)) {
                    return;
                }
                hideLoading(activity);
                activity.showToast(errorMessage);
            }
        });
    }

    private Observable<DTO<VipStatus>> queryVipStatus() {
        Observable<DTO<VipStatus>> observable;
        // VIP status is queried only for books that are free or discounted for VIP. Other books
        // continue with a successful null status, so the balance step still runs.
        if (vipStatus != null) {//有缓存
            observable = Observable.just(DTO.success(vipStatus));
        } else if (Book.isFreeForVIP(book) || Book.isDiscountForVIP(book)) {//VIP免费或VIP折扣
            observable = userModule.queryVIPInfo(true);
        } else {
            observable = Observable.just(DTO.success(null));
        }
        return observable;
    }

    private Observable<DTO<BalanceInfo>> queryBalanceInfo() {
        // A balance already held is reused; otherwise it is queried through the user module.
        return balanceInfo != null ? Observable.just(DTO.success(balanceInfo)) : userModule.queryBalanceInfo(true);
    }


    private boolean isActivityAlive(HMBaseActivity activity) {
        // A destroyed or finishing activity counts as gone, the same as one that has been
        // collected.
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

}
