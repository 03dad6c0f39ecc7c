/*
 * Runs the epub purchase and download flow from an activity. start() shows a cancellable loading
 * dialog and requests download info with type 0. If a full download URL comes back,
 * DownloadEpubDialog opens at once, and for unordered books the epub charge is fetched in the
 * background only to store a snapshot. Otherwise epub charge, discount, VIP status and balance are
 * chained, and the dialog opens with all of them. The activity is held weakly and checked alive
 * before any UI work. Fields double as a cache that the query methods return instead of querying
 * again.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase2;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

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
import com.alnedex.hmreader.app.biz.user.DiscountManager;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.download.chapters.DownloadEpubDialog;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.app.biz.user.options.PayOptions;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.biz.user.pay.order.UserBookInfoSnapshotManager;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;

public class EpubPurchaseFlow {
    /**
     * Pending requests do not keep the activity reachable, so each callback re-reads the reference
     * and checks it is alive.
     */
    protected final WeakReference<HMBaseActivity> activityRef;
    protected final String errorMessage;
    public final Book book;
    protected IUserModule userModule;
    /**
     * This flag is set when the loading dialog is cancelled. Only the price chain's callbacks read
     * it, and the download-info callback ignores it.
     */
    protected boolean cancelled = false;
    public PayOptions options;
    /**
     * Both showing and hiding check this flag, so a flow that never showed the dialog never hides
     * one either.
     */
    protected boolean showLoading = true;
    private String sourceTag;
    /**
     * remoteDownloadInfo is set on every successful download-info response, and recordChargeInfo
     * reads it. downloadInfo is only set when allUrl is non-blank, and it is what the dialog
     * receives.
     */
    public EpubDownloadInfo remoteDownloadInfo;
    protected EpubDownloadInfo downloadInfo;
    /**
     * Once set, queryEpubCharge returns this value instead of calling the API again.
     */
    protected EpubChargeInfo epubChargeInfo;
    public VipStatus vipStatus;
    public BalanceInfo balanceInfo;
    public DiscountInfo discountInfo;

    public EpubPurchaseFlow(HMBaseActivity activity, Book book, String errorMessage, String sourceTag, PayOptions options) {
        this.activityRef = new WeakReference<>(activity);
        this.book = book;
        this.userModule = ModuleRegistry.getUserModule();
        this.errorMessage = errorMessage;
        this.options = options;
        this.sourceTag = sourceTag;
    }

    protected void showLoadingDialog(HMBaseActivity activity) {
        if (showLoading) {
            // Cancelling the dialog only raises the flag; requests already under way keep running.
            activity.showLoadingDialog(R.string.loading_common_text, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface anInterface) {
                    cancel();
                }
            });
        }
    }

    protected void cancel() {
        cancelled = true;
    }

    protected void hideLoadingDialog(HMBaseActivity activity) {
        if (showLoading) {
            activity.hideLoadingDialog();
        }
    }

    /**
     * The dialog receives whatever the fields hold at this moment, so on the direct-download path
     * the VIP, balance, discount and charge values may still be null.
     */
    protected void showDownloadDialog(final HMBaseActivity activity, int step) {
        DownloadEpubDialog.newInstance(book,
                vipStatus,
                balanceInfo,
                discountInfo,
                downloadInfo,
                epubChargeInfo,
                options,
                sourceTag).show(activity.getSupportFragmentManager(), "download-epub");
    }

    /**
     * A cached status is reused. Otherwise only VIP-free or VIP-discount books trigger a real
     * query, and any other book succeeds with null.
     */
    private Observable<DTO<VipStatus>> queryVipStatus() {
        if (vipStatus != null) {
            return Observable.just(DTO.success(vipStatus));
        }
        if (Book.isFreeForVIP(book) || Book.isDiscountForVIP(book)) {
            return userModule.queryVIPInfo(true);
        }
        return Observable.just(DTO.success(null));
    }

    private Observable<DTO<BalanceInfo>> queryBalanceInfo() {
        if (balanceInfo != null) {
            return Observable.just(DTO.success(balanceInfo));
        }
        return userModule.queryBalanceInfo(true);
    }

    /**
     * Nothing starts if the activity is already gone or finishing.
     */
    public final void start() {
        HMBaseActivity activity = activityRef.get();
        if (isActivityAlive(activity)) {
            showLoadingDialog(activity);
            requestDownloadInfo();
        }
    }

    @SuppressLint("CheckResult")
    private void downloadEpubCharge() {
        // The result is used only for the snapshot and is never shown; the noThrow consumer
        // handles the error path.
        queryEpubCharge().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<EpubChargeInfo>>() {
            @Override
            public void accept(DTO<EpubChargeInfo> dto) throws Exception {
                if (dto.success()) {
                    UserBookInfoSnapshotManager.saveEpubSnapshot(book, dto.data);
                }
            }
        }, RxUtils.noThrow());
    }

    @SuppressLint("CheckResult")
    private void requestDownloadInfo() {
        BookApi.loadDownloadInfo(book, 0, null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<EpubDownloadInfo>>() {
            @Override
            public void accept(ResultDto<EpubDownloadInfo> dto) throws Exception {
                final HMBaseActivity activity = activityRef.get();
                if (isActivityAlive(activity)) {
                    if (dto.success()) {
                        remoteDownloadInfo = dto.data;
                        String allUrl = dto.data.allUrl;
                        // An ordered book is recorded as bought, whether or not it has a download
                        // URL.
                        if (dto.data.isOrdered()) {
                            BookBuyStatusStore.setBuyStatus(book, 1);
                        }
                        // With a full URL, the dialog opens at step 3 right away. The charge is
                        // then fetched only for books that are not yet ordered.
                        if (StringUtils.isNotBlank(allUrl)) {
                            hideLoadingDialog(activity);
                            downloadInfo = dto.data;
                            showDownloadDialog(activity, 3);
                            if (!dto.data.isOrdered()) {
                                downloadEpubCharge();
                            }
                        } else {
                            // Without a URL, the loading dialog stays up through the whole price
                            // chain and is hidden in its final callback.
                            requestPriceInfo();
                        }
                    } else {
                        hideLoadingDialog(activity);
                        activity.showToast(errorMessage);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                final HMBaseActivity activity = activityRef.get();
                if (isActivityAlive(activity)) {
                    hideLoadingDialog(activity);
                    activity.showToast(errorMessage);
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void requestPriceInfo() {
        // The charge comes first because its vipBookType is copied onto the book before
        // queryVipStatus checks the book's VIP flags. A failed step forwards its DTO's info in the
        // next type via copyExtInfo instead of querying further.
        queryEpubCharge().flatMap(new Function<DTO<EpubChargeInfo>, ObservableSource<DTO<DiscountInfo>>>() {
            @Override
            public ObservableSource<DTO<DiscountInfo>> apply(DTO<EpubChargeInfo> dto) throws Exception {
                if (dto.success()) {
                    epubChargeInfo = dto.data;
                    recordChargeInfo(dto.data);
                    book.vipBookType = String.valueOf(epubChargeInfo.book.vipBookType);
                    return queryDiscountInfo();
                }
                return Observable.just(dto.copyExtInfo());
            }
        }).flatMap(new Function<DTO<DiscountInfo>, ObservableSource<DTO<VipStatus>>>() {
            @Override
            public ObservableSource<DTO<VipStatus>> apply(DTO<DiscountInfo> dto) throws Exception {
                if (dto.success()) {
                    discountInfo = dto.data;
                    return queryVipStatus();
                }
                return Observable.just(dto.copyExtInfo());
            }
        }).flatMap(new Function<DTO<VipStatus>, ObservableSource<DTO<BalanceInfo>>>() {
            @Override
            public ObservableSource<DTO<BalanceInfo>> apply(DTO<VipStatus> dto) throws Exception {
                if (dto.success()) {
                    vipStatus = dto.data;
                    return queryBalanceInfo();
                }
                return Observable.just(dto.copyExtInfo());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<BalanceInfo>>() {
            @Override
            public void accept(DTO<BalanceInfo> dto) throws Exception {
                // A cancelled flow drops the result silently. The dialog was already dismissed by
                // the cancel, so it is not hidden again.
                if (!cancelled) {
                    final HMBaseActivity activity = activityRef.get();
                    if (isActivityAlive(activity)) {
                        if (dto.success()) {
                            balanceInfo = dto.data;
                            hideLoadingDialog(activity);
                            showDownloadDialog(activity, 2);
                        } else {
                            hideLoadingDialog(activity);
                            activity.showToast(errorMessage);
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                final HMBaseActivity activity = activityRef.get();
                if (isActivityAlive(activity)) {
                    if (!cancelled) {
                        hideLoadingDialog(activity);
                        activity.showToast(errorMessage);
                    }
                }
            }
        });
    }

    /**
     * Unlike the updater's version, this one fetches a discount for every book when none is
     * cached.
     */
    private Observable<DTO<DiscountInfo>> queryDiscountInfo() {
        if (discountInfo != null) {
            return Observable.just(DTO.success(discountInfo));
        } else {
            return DiscountManager.getInstance().queryDiscountInfo(false, false);
        }
    }

    private Observable<DTO<EpubChargeInfo>> queryEpubCharge() {
        if (epubChargeInfo != null) {
            return Observable.just(DTO.success(epubChargeInfo));
        } else {
            // The API's ResultDto is converted with copy() into the DTO type the chain expects.
            return ChapterChargeApi.getEpubCharge(book.getBookId(), null).flatMap(new Function<ResultDto<EpubChargeInfo>, ObservableSource<DTO<EpubChargeInfo>>>() {
                @Override
                public ObservableSource<DTO<EpubChargeInfo>> apply(ResultDto<EpubChargeInfo> dto) throws Exception {
                    return Observable.just(dto.copy());
                }
            });
        }
    }

    /**
     * A snapshot is stored only when the remote download info exists, is not ordered and has a
     * non-blank allUrl.
     */
    private void recordChargeInfo(EpubChargeInfo epubChargeInfo) {
        boolean cachable = remoteDownloadInfo != null
                && !remoteDownloadInfo.isOrdered()
                && StringUtils.isNotBlank(remoteDownloadInfo.allUrl);
        if (cachable) {
            UserBookInfoSnapshotManager.saveEpubSnapshot(book, epubChargeInfo);
        }
    }

    /**
     * An activity counts as alive only if it is non-null and neither destroyed nor finishing.
     */
    private boolean isActivityAlive(HMBaseActivity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }
}
