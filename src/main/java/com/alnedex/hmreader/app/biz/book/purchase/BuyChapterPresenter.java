/*
 * Decides, for one chapter of a book, whether the chapter can be bought automatically or the
 * reader must be shown purchase options, and reports the outcome to the view callback. Calling
 * cancel starts a chain of asynchronous steps, each handled on the Android main thread: VIP
 * status, then shelf membership, then the user's book snapshot, then one of three routes
 * (whole-book charge info, chapter-range options, or the auto-buy check, which may order the
 * chapter directly). The fields vipStatus, onShelf, snapshot, autoBuy and vipDiscount are filled
 * in as the chain advances and are later copied into the purchase parameters, so the steps must
 * run in this order. A failed shelf or snapshot lookup lets the chain continue with whatever the
 * fields already hold; other failures end in onLoadError.
 */
package com.alnedex.hmreader.app.biz.book.purchase;


import io.reactivex.schedulers.Schedulers;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelChapterParams;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelParams;
import com.alnedex.hmreader.app.biz.book.reading.presenter.ChapterPresenter;
import com.alnedex.hmreader.app.biz.book.reading.presenter.ChapterPresenter.ChapterCallback;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.user.DiscountManager;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.bean.UserBookInfoSnapshot;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.pay.order.AutoBuyInfoManager;
import com.alnedex.hmreader.app.biz.user.pay.order.UserBookInfoSnapshotManager;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BuyChapterPresenter extends BasePresenter<ChapterPresenter.ChapterCallback> implements ChapterPresenter.Cancelable {

    /**
     * Shared Book instance; the constructor overwrites its vipBookType, which
     * isVipPurchaseRequired reads later.
     */
    private final Book book;
    private final TextChapter chapter;
    /**
     * Stays null if the snapshot lookup fails or returns no data, and isVipPurchaseRequired then
     * always answers false.
     */
    private UserBookInfoSnapshot snapshot;
    /**
     * Keeps its default of false when the shelf check errors.
     */
    private boolean onShelf;
    /**
     * Set only when the VIP query succeeds; fillBuyParams substitutes a status built from the
     * chapter if it is still null.
     */
    private VipStatus vipStatus;
    /**
     * Only checkAutoBuy sets this, so on the whole-book and VIP routes it stays false.
     */
    private boolean autoBuy = false;
    /**
     * Null when the book has no VIP discount, because fetchVipDiscount then emits a success
     * holding null.
     */
    private DiscountInfo vipDiscount;

    /**
     * Opaque value passed back unchanged in every callback, so the view can tell which request a
     * result belongs to.
     */
    private Object tag;

    public BuyChapterPresenter(Book book, TextChapter chapter, Object tag) {
        this.book = book;
        this.chapter = chapter;
        this.tag = tag;
        // Copies the chapter's numeric VIP book type onto the book as a string, because
        // isVipPurchaseRequired compares it with "1".
        this.book.vipBookType = String.valueOf(chapter.vipBookType);
    }

    @Override
    public void cancel() {
        // Entry point of the purchase chain: on a successful VIP query it stores the status and
        // moves on to the shelf check; a failed query or an error ends the chain with onLoadError.
        ModuleRegistry.getUserModule().queryVIPInfo(false).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<VipStatus>>() {

            @Override
            public void accept(DTO<VipStatus> t) throws Exception {
                ChapterCallback cb = getView();
                // If the view is already detached, the chain stops silently and no further
                // requests are made.
                if (cb == null) return;
                if (t.success()) {
                    vipStatus = t.data;
                    queryShelfState();
                } else {
                    cb.onLoadError(tag);
                }
            }

        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable e) throws Exception {
                ChapterCallback cb = getView();
                if (cb == null) return;
                cb.onLoadError(tag);
            }

        });
    }

    private void queryShelfState() {
        // An error does not stop the chain: onShelf keeps its previous value and the snapshot
        // lookup still runs.
        BookShelfModules.getInstance().checkBookExists(book.getBookId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean onShelf) throws Exception {
                BuyChapterPresenter.this.onShelf = onShelf;
                queryBookInfo();
            }

        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable e) throws Exception {
                queryBookInfo();
            }
        });
    }

    private void queryBookInfo() {
        String userId = ModuleRegistry.getUserModule().getUserId();
        // On an error, snapshot stays unset and the flow goes straight to the auto-buy check.
        UserBookInfoSnapshotManager.getSnapshotRx(book.getBookId(), userId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<UserBookInfoSnapshot>>() {

            @Override
            public void accept(DTO<UserBookInfoSnapshot> t) throws Exception {
                snapshot = t.data;
                // Whole-book charging takes precedence; only per-chapter books reach the VIP
                // check, and a required VIP purchase skips auto-buy entirely.
                if (book.isChargeByBook()) {
                    loadBookChargeInfo();
                }
                else {
                    if (isVipPurchaseRequired()) {
                        loadDiscountAndChapters();
                    } else {
                        checkAutoBuy();
                    }
                }
            }

        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable e) throws Exception {
                checkAutoBuy();
            }

        });
    }

    /**
     * Answers true only when the book is on the shelf and a purchase applies. For vipBookType "1",
     * that means a user whose VIP has expired and who is not VIP now; for other types, it means
     * any purchase type from 1 to 3. For example, type 2 with onShelf false gives false, and type
     * 0 always gives false.
     */
    private boolean isVipPurchaseRequired() {
        if (snapshot != null) {
            if ("1".equals(book.vipBookType)) {
                boolean isVipUser = vipStatus != null && vipStatus.isVip();
                if (!isVipUser) {
                    if (vipStatus != null && vipStatus.isVipExpired()) {//非会员并且以前是会员则提示订购
                        if (onShelf) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                // Cases 1 to 3 behave the same, and any value outside 0 to 3 falls through to the
                // final false.
                int purchaseType = getPurchaseType(book, vipStatus, snapshot);
                switch (purchaseType) {
                    case 0:
                        return false;
                    case 1:
                        if (onShelf) {
                            return true;
                        }
                        return false;
                    case 2:
                        if (onShelf) {
                            return true;
                        }
                        return false;
                    case 3:
                        if (onShelf) {
                            return true;
                        }
                        return false;
                }
            }
        }

        return false;
    }

    private void checkAutoBuy() {
        // Orders the chapter at once only when auto-buy is on and the balance covers the price;
        // otherwise, or on any error, it loads the purchase options instead.
        AutoBuyInfoManager.getInstance().getAutoBuyInfo(book.getBookId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AutoBuyInfo>() {

            @Override
            public void accept(AutoBuyInfo autoBuyInfo) throws Exception {
                autoBuy = AutoBuyInfo.isAutoBuy(autoBuyInfo);
                if (autoBuy && isBalanceEnough()) {
                    orderChapter();
                } else {
                    loadDiscountAndChapters();
                }
            }

        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable e) throws Exception {
                loadDiscountAndChapters();
            }

        });
    }

    /**
     * The price is promotionPrice when it parses and differs from the default price; otherwise it
     * is the default price. The available amount is chapter.balance plus vouDeduct. For example,
     * price "10", promotion "8", balance 5 and vouDeduct "2" give 7 against 8, which is not
     * enough, while an amount exactly equal to the price counts as enough.
     */
    private boolean isBalanceEnough() {
        float defPrice = NumberUtils.parseFloat(chapter.price, 0f);
        float promotionPrice = NumberUtils.parseFloat(chapter.promotionPrice, -1f);
        float vouDeduct = NumberUtils.parseFloat(chapter.vouDeduct, -1f);

        float price = defPrice;
        if (promotionPrice != -1 && defPrice != promotionPrice) {//有折扣
            price = promotionPrice;
        }
        float balance = chapter.balance + vouDeduct;

        return !(balance < price);
    }

    private Observable<DTO<DiscountInfo>> fetchVipDiscount() {
        // The null discount is wrapped as a success so that callers can treat both cases the same
        // way and store t.data directly.
        Observable<DTO<DiscountInfo>> discountObb = Observable.just(DTO.success((DiscountInfo) null));//没有VIP折扣
        if (Book.isDiscountForVIP(book)) {//VIP折扣
            discountObb = DiscountManager.getInstance().queryDiscountInfo(false, false);
        }
        return discountObb;
    }

    /**
     * Built from balance fields carried on the chapter.
     */
    private BalanceInfo buildBalanceInfo() {
        BalanceInfo ui = new BalanceInfo();
        ui.balance = chapter.balance;
        ui.vouBalance = chapter.vouBalance;
        return ui;
    }

    /**
     * Fallback used only when the VIP query produced no data.
     */
    private VipStatus buildVipStatus() {
        VipStatus us = new VipStatus();
        us.status = chapter.vipStatus;
        return us;
    }

    /**
     * Copies the state gathered along the chain, so it must be called only after the steps that
     * set those fields have run.
     */
    private void fillBuyParams(BuyNovelParams ui) {
        ui.mBook = book;
        ui.mTextChapter = chapter;
        ui.mSnapshot = snapshot;
        if (vipStatus != null) {
            ui.mUserVipStatus = vipStatus;
        } else {
            ui.mUserVipStatus = buildVipStatus();
        }

        ui.mUserBalance = buildBalanceInfo();

        ui.mIsOnShelf = onShelf;
        ui.mIsAutoBuy = autoBuy;

        ui.mVipDiscount = vipDiscount;
    }

    /**
     * chargeInfo is set on the whole-book route; the chapter-range route passes null and supplies
     * its ranges separately.
     */
    private BuyNovelParams buildBuyParams(ChaptersChargeInfo chargeInfo) {
        BuyNovelParams ui = new BuyNovelParams();
        fillBuyParams(ui);
        ui.mBookChargeInfo = chargeInfo;

        return ui;
    }

    private void loadBookChargeInfo() {
        // The discount is fetched first and stored before the charge request, so buildBuyParams
        // sees it; unlike loadDiscountAndChapters, this route does not check the discount result's
        // success flag.
        fetchVipDiscount().flatMap(new Function<DTO<DiscountInfo>, ObservableSource<ResultDto<List<ChaptersChargeInfo>>>>() {

            @Override
            public ObservableSource<ResultDto<List<ChaptersChargeInfo>>> apply(DTO<DiscountInfo> t) throws Exception {
                vipDiscount = t.data;
                return ChapterChargeApi.getChapterOrderChargeSum(book.getBookId(), chapter.getChapterId(), 0, null);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<List<ChaptersChargeInfo>>>() {

                    @Override
                    public void accept(ResultDto<List<ChaptersChargeInfo>> t) throws Exception {
                        ChapterCallback cb = getView();
                        if (cb == null) return;

                        if (!t.success() || ListUtils.isEmpty(t.data)) {
                            cb.onLoadError(tag);
                            return;
                        }

                        // Only the first charge entry is used, and no chapter ranges are offered
                        // for whole-book charging.
                        cb.onBuyRequired(buildBuyParams(t.data.get(0)), null, tag);
                    }

                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable t) throws Exception {
                        ChapterCallback cb = getView();
                        if (cb == null) return;
                        cb.onLoadError(tag);
                    }
                });
    }

    private void loadDiscountAndChapters() {
        fetchVipDiscount().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<DiscountInfo>>() {

            @Override
            public void accept(DTO<DiscountInfo> t) throws Exception {
                // A failed discount lookup stops the chain here, so no charge list is requested.
                if (t.success()) {
                    vipDiscount = t.data;
                    loadChapterChargeList();
                } else {
                    ChapterCallback cb = getView();
                    if (cb == null) return;

                    cb.onLoadError(tag);
                }
            }

        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable t) throws Exception {
                ChapterCallback cb = getView();
                if (cb == null) return;

                cb.onLoadError(tag);
            }

        });
    }

    private void loadChapterChargeList() {
        ChapterChargeApi.getChapterOrderChargeSum(book.getBookId(), chapter.getChapterId(), 0, null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<List<ChaptersChargeInfo>>>() {

            @Override
            public void accept(ResultDto<List<ChaptersChargeInfo>> chargeResult) throws Exception {
                ChapterCallback cb = getView();
                if (cb == null) return;

                if (ListUtils.isEmpty(chargeResult.data) || !chargeResult.success()) {
                    cb.onLoadError(tag);
                    return;
                }

                // Scopes are built first because the default index is looked up in the finished
                // list, including any prepended single-chapter entry.
                ArrayList<BookChapterScope> scopes = buildChapterScopes(chargeResult.data);
                int defaultIndex = findDefaultScopeIndex(scopes);

                cb.onBuyRequired(buildBuyParams((ChaptersChargeInfo) null), new BuyNovelChapterParams(scopes, defaultIndex), tag);
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable t) throws Exception {
                ChapterCallback cb = getView();
                if (cb == null) return;

                cb.onLoadError(tag);
            }
        });
    }

    /**
     * 根据订阅的章节数匹配订阅章节折扣
     *
     * @param chapterCount 订阅的章节数
     * @return 订阅章节的折扣
     */
    public static BigDecimal discountForChapterCount(int chapterCount) {
        // Walks the configured scopes in order, keeping the ratio of the last scope whose count
        // does not exceed chapterCount, and stops at the first larger count, so the list must be
        // ordered by ascending count. For example, with scopes (10, 0.9) and (50, 0.8), 30
        // chapters give 0.9, 60 give 0.8 and 5 give 1.
        float discount = 1;
        for (ConfigInfo.ChapterOrderScope scope : AppConfigHelper.getConfigInfo().batchOrderChapterScope) {
            if (chapterCount >= scope.count) {
                discount = scope.ratio;
            } else {
                break;
            }
        }
        return BigDecimal.valueOf(discount);
    }

    private BookChapterScope buildDefaultChapterScope() {
        final int chapterCount = 1;
        BigDecimal discount = discountForChapterCount(chapterCount);
        // Uses type 11, the same as a single-chapter entry from the server, with prices taken from
        // the current chapter.
        BookChapterScope scope = new BookChapterScope(11, chapterCount, discount, true);

        ChaptersChargeInfo info = new ChaptersChargeInfo();
        info.bookId = book.getBookId();
        info.totalPrice = chapter.price;
        info.totalPromotionPrice = chapter.promotionPrice;
        info.chargeMode = chapter.chargeMode;
        info.chargeChapters = chapterCount;

        info.downChapters = 1;
        info.vouDeduct = chapter.vouDeduct;

        scope.mPriceInfo = info;

        return scope;
    }

    private int findDefaultScopeIndex(ArrayList<BookChapterScope> scopes) {
        // Returns the index of the scope whose chapter count equals the configured default, or the
        // last index otherwise. For example, counts [1, 10, 50] with a default of 20 give index 2.
        // The list is never empty here, because the charge list was checked to be non-empty.
        int chapterCount = AppConfigHelper.getConfigInfo().batchOrderChapterDefault;

        for (int i = 0, count = scopes.size(); i < count; i++) {
            BookChapterScope scope = scopes.get(i);
            if (scope.mChapterCount == chapterCount) {
                return i;
            }
        }

        return scopes.size() - 1;
    }


    /**
     * Single-chapter entries get type 11 and larger ones get type 12. If the server sent no
     * single-chapter entry, one built from the current chapter is inserted at the front, so a
     * one-chapter option is always present.
     */
    private ArrayList<BookChapterScope> buildChapterScopes(List<ChaptersChargeInfo> chargeInfos) {
        ArrayList<BookChapterScope> scopes = new ArrayList<BookChapterScope>(chargeInfos.size() + 2);
        int scopeType;
        BigDecimal discount;

        boolean mustHasOneBuy = false;
        for (ChaptersChargeInfo info : chargeInfos) {
            if (info.chargeChapters == 1) {
                scopeType = 11;
                mustHasOneBuy = true;
            } else {
                scopeType = 12;
            }
            discount = discountForChapterCount(info.chargeChapters);
            BookChapterScope bcs = new BookChapterScope(scopeType, info.chargeChapters, discount, true);
            bcs.mPriceInfo = info;
            scopes.add(bcs);
        }

        if (!mustHasOneBuy) {
            scopes.add(0, buildDefaultChapterScope());
        }

        return scopes;
    }

    private void orderChapter() {
        String userId = ModuleRegistry.getUserModule().getUserId();
        // Requests an order for this single chapter; success delivers the chapter to the view, a
        // return code of "8001" falls back to showing the purchase options, and any other failure
        // reports a load error.
        ChapterChargeApi.getChapterOrder(userId, book.bookId, String.valueOf(chapter.getChapterId()), 1, 1, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<OrderChapterInfo>>() {

                    @Override
                    public void accept(ResultDto<OrderChapterInfo> t) throws Exception {
                        ChapterCallback callback = getView();
                        if (callback == null) return;
                        if (t.success()) {
                            callback.onChapterLoaded(book, chapter, tag);
                        } else {
                            if ("8001".equals(t.returnCode)) {
                                loadDiscountAndChapters();
                            } else {
                                callback.onLoadError(tag);
                            }
                        }
                    }

                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        ChapterCallback cb = getView();
                        if (cb == null) return;

                        cb.onLoadError(tag);
                    }

                });
    }

    /**
     * 根据书籍状态、会员状态与用户快照判定订购类型
     *
     * @return 订购类型, 0 表示无需订购
     */
    public static int getPurchaseType(Book book, VipStatus vipStatus, UserBookInfoSnapshot snapshot) {
        // Checks the snapshot flags against the book's current state. When both snapshot flags are
        // set and the book is neither promotion-free nor VIP-free, the result is 2 for a VIP user
        // and 1 otherwise. A lost promotion alone gives 1, and lost VIP-free status gives 2 only
        // if the snapshot user was VIP. If the book is still VIP-free, the result is 3 when the
        // snapshot user was VIP but is not now.
        if (snapshot.isBookFreePromotion() && snapshot.isBookVipFree()) {
            if (!book.isFreePromotion() && !Book.isFreeForVIP(book)) {
                if (vipStatus.isVip()) {
                    return 2;
                }
                return 1;
            }
            if (!book.isFreePromotion()) {
                return 1;
            }
        } else if (snapshot.isBookFreePromotion()) {
            if (!book.isFreePromotion()) {
                return 1;
            }
        } else if (snapshot.isBookVipFree()) {
            if (!Book.isFreeForVIP(book)) {
                if (snapshot.isVipUser()) {
                    return 2;
                }
            } else if (!vipStatus.isVip() && snapshot.isVipUser()) {
                return 3;
            }
        }

        return 0;
    }
}
