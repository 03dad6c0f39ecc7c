/*
 * Drives the purchase of a single chapter on top of BookPurchaseController. The inherited fields
 * (balance, VIP status, discounts, scopes, charge info, activity reference) feed the buy page.
 * onPurchaseStep chooses between opening a book-purchase page, opening a chapter-purchase page, or
 * charging silently through ChapterChargeApi when auto-buy is on and the balance covers the price.
 * Outcomes reach PurchaseResultCallback as states: 1 for success, 2 when the page closes without
 * RESULT_OK or the flow is cancelled, 3 when the silent charge fails. Results are dropped if no
 * callback was set.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.bean.BuyBookInfo;
import com.alnedex.hmreader.app.biz.user.bean.BuyChapterInfo;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.biz.user.pay.order.AutoBuyInfoManager;
import com.alnedex.hmreader.app.biz.user.pay.purchase2.BookPurchaseController;
import com.alnedex.hmreader.app.biz.user.pay.ui.BuyActivity;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ChapterPurchaseFlow extends BookPurchaseController {

    private TextChapter chapter;
    private PurchaseResultCallback resultCallback;
    private Bundle bundle;
    /**
     * Auto-buy setting read for the book. It stays false unless the lookup succeeds, and it is
     * forwarded to the chapter buy page.
     */
    private boolean autoBuy;

    public ChapterPurchaseFlow(HMBaseActivity activity, Book book, int chapterIndex,
                               TextChapter chapter, Bundle bundle) {
        super(activity, book, chapterIndex, "加载信息出错");
        this.chapter = chapter;
        this.bundle = bundle;
    }

    public ChapterPurchaseFlow setResultCallback(PurchaseResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    @Override
    protected void onPurchaseStep(HMBaseActivity activity, int step) {
        // Book-charged and epub books skip the auto-buy check. Step 3 is reported as state 1
        // without a page, and any other step opens the whole-book buy page.
        if (book.isChargeByBook() || book.isEpubBook()) {
            if (step == 3) {
                if (resultCallback != null) {
                    resultCallback.onStep(1);
                }
            } else {
                openBuyPage();
            }
        } else {
            // Per-chapter books look up the auto-buy setting; a lookup error falls back to the buy
            // page rather than failing the purchase.
            AutoBuyInfoManager.getInstance().getAutoBuyInfo(book.getBookId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AutoBuyInfo>() {
                        @Override
                        public void accept(AutoBuyInfo autoBuyInfo) throws Exception {
                            autoBuy = AutoBuyInfo.isAutoBuy(autoBuyInfo);
                            if (autoBuy && isBalanceEnough()) {
                                chargeByApi();
                            } else {
                                openBuyPage();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            openBuyPage();
                        }
                    });
        }
    }

    @Override
    protected void cancel() {
        // Reports state 2 after the controller's own cancel handling.
        super.cancel();
        if (resultCallback != null) {
            resultCallback.onStep(2);
        }
    }

    /**
     * Compares balance plus voucher deduction with the effective price, which is the promotion
     * price unless that is -1 or equal to the list price. The fallbacks passed to parseFloat are 0
     * for price and -1 for the other two. Example: price "10", promotionPrice "8", vouDeduct "2"
     * and balance 6 give finalPrice 8; 6 + 2 = 8 is not less, so the result is true.
     */
    private boolean isBalanceEnough() {
        float price = NumberUtils.parseFloat(chapter.price, 0f);
        float prmPrice = NumberUtils.parseFloat(chapter.promotionPrice, -1f);
        float voudeduct = NumberUtils.parseFloat(chapter.vouDeduct, -1f);
        float finalPrice = prmPrice == -1f || price == prmPrice ? price : prmPrice;
        if (balanceInfo.balance + voudeduct < finalPrice) {
            return false;
        }
        return true;
    }

    private void chargeByApi() {
        if (resultCallback != null) {
            resultCallback.onLoading(true);
        }
        // Orders exactly this chapter for the current user. A successful result is reported as
        // state 1, and an unsuccessful result or an error as state 3.
        ChapterChargeApi.getChapterOrder(ModuleRegistry.getUserModule().getUserId(), book.bookId,
                String.valueOf(chapter.getChapterId()), 1, 1, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<OrderChapterInfo>>() {
                    @Override
                    public void accept(ResultDto<OrderChapterInfo> orderChapterInfoResultDto) throws Exception {
                        if (resultCallback != null) {
                            if (orderChapterInfoResultDto.success()) {
                                resultCallback.onStep(1);
                            } else {
                                resultCallback.onStep(3);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (resultCallback != null) {
                            resultCallback.onStep(3);
                        }
                    }
                });
    }

    /**
     * Returns null when the activity is finishing or destroyed, so no buy page opens on a closing
     * screen; a cleared reference also yields null.
     */
    private HMBaseActivity getAliveActivity() {
        HMBaseActivity activity = activityRef.get();
        if (activity != null
                && (activity.isFinishing()
                || activity.isDestroyed())) {
            return null;
        }
        return activity;
    }

    private void openBuyPage() {
        // With no live activity, nothing is shown and no state is reported.
        final HMBaseActivity activity = getAliveActivity();
        if (activity != null) {
            if (resultCallback != null) {
                resultCallback.onLoading(false);
            }
            // Per-chapter books get the chapter buy page, with the selectable scopes and the
            // auto-buy flag. Book-charged and epub books get the whole-book page, starting at
            // chapterIndex.
            if (!book.isChargeByBook() && !book.isEpubBook()) {
                BuyChapterInfo buyChapterInfo = new BuyChapterInfo();
                buyChapterInfo.setBook(book)
                        .setTextChapter(chapter)
                        .setBalance(balanceInfo)
                        .setVipStatus(vipStatus)
                        .setVipDiscount(discountInfo)
                        .setScopes(chapterScopes)
                        .setSelIndex(chargeState)
                        .setAutoBuy(autoBuy);

                BuyActivity.buyChapter(activity, buyChapterInfo, bundle, new ResultHandler() {
                    @Override
                    public void handleResult(int requestCode, Intent data) {
                        if (resultCallback != null) {
                            // Any result other than RESULT_OK is reported as state 2.
                            if (requestCode == Activity.RESULT_OK) {
                                resultCallback.onStep(1);
                            } else {
                                resultCallback.onStep(2);
                            }
                        }
                    }
                });

            } else {
                BuyBookInfo buyBookInfo = new BuyBookInfo();
                buyBookInfo.setBook(book)
                        .setBalance(balanceInfo)
                        .setVipStatus(vipStatus)
                        .setStartChapterId(chapterIndex)
                        .setVipDiscount(discountInfo)
                        .setBookChargeInfo(chapterCharge)
                        .setEPubChargeInfo(epubChargeInfo)
                        .setTextChapter(chapter);

                BuyActivity.buyBook(activity, buyBookInfo, bundle, new ResultHandler() {
                    @Override
                    public void handleResult(int requestCode, Intent data) {
                        if (resultCallback != null) {
                            if (requestCode == Activity.RESULT_OK) {
                                resultCallback.onStep(1);
                            } else {
                                resultCallback.onStep(2);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the flow's outcome states and loading changes; onLoading(true) comes before a
     * silent charge, and onLoading(false) before a buy page opens.
     */
    public interface PurchaseResultCallback {
        void onStep(int state);

        void onLoading(boolean isLoading);
    }
}
