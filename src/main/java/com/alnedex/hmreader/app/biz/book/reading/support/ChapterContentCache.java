/*
 * Prefetches a book's chapters in the background. loadCatalog first asks AutoBuyInfoManager for
 * the book's auto-buy state. It then walks the chapter list, skips chapters already stored, and
 * posts each remaining load on Dispatch, staggered by list position. Each load uses a
 * CatalogPresenter2 whose view decides whether to pay for a charged chapter. A successful payment
 * reloads the chapter and refreshes the balance.
 */
package com.alnedex.hmreader.app.biz.book.reading.support;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxResultObserver;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.catalog.CatalogListener;
import com.alnedex.hmreader.app.biz.book.reading.catalog.ChapterChecker;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CatalogPresenter2;
import com.alnedex.hmreader.app.biz.user.action.ChapterBuyHandler;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.OrderChapterCallback;
import com.alnedex.hmreader.app.biz.user.pay.order.AutoBuyInfoManager;
import com.alnedex.hmreader.app.biz.user.pay.purchase.ChapterPurchase;
import com.alnedex.hmreader.app.biz.user.vip.VipBookHelper;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.math.BigDecimal;
import java.util.List;

/**
 * 章节内容异步下载器
 */
public class ChapterContentCache implements CatalogListener {

    /**
     * Passed to ChapterBuyHandler when paying. It is separate from the per-book auto-buy state
     * queried in loadCatalog, which only decides whether payment is attempted.
     */
    private IBook book;
    private boolean isAutoBuy;
    /**
     * Set by loadCatalog only after validation passes; until then it is null and payment callbacks
     * skip it.
     */
    private CatalogListener.ChapterListener listener;

    ChapterContentCache(IBook book, boolean isAutoBuy) {
        this.book = book;
        this.isAutoBuy = isAutoBuy;
    }

    /**
     * Builds a fresh presenter for one chapter. Its view records a download event for free
     * chapters, pays for book-charged or chapter-charged ones only when autoBuy is true, and
     * ignores load failures.
     */
    private CatalogPresenter2 createChapterLoader(final boolean autoBuy, final ICatalogItem item) {
        final CatalogPresenter2 loader = new CatalogPresenter2(book);
        loader.attachView(new CatalogPresenter2.CatalogView() {
            @Override
            public void showFreeChapter(TextChapter chapter) {
                AnalyticsEvents.recordDownloadChapter(book.getBookId(), 1, false);
            }

            @Override
            public void showBookChargedChapter(IBook book, TextChapter chapter) {
                if (autoBuy) payForChapter(item, chapter);
            }

            @Override
            public void showChapterChargedChapter(IBook book, TextChapter chapter) {
                if (autoBuy) payForChapter(item, chapter);
            }

            @Override
            public void showLoadFailed() {
            }
        });
        return loader;
    }

    @Override
    public void loadCatalog(final List<ICatalogItem> chapters, final CatalogListener.ChapterListener listener) {
        // An invalid book or a bad list returns early, without storing the listener or notifying
        // it.
        if (!Book.checkBook(book)) {
            Logging.e("ChapterContentCache", "book不合法");
            return;
        }
        if (ListUtils.isEmptyOrHasNull(chapters)) {
            Logging.e("ChapterContentCache", "传递的chapters有null,或者为空");
            return;
        }

        this.listener = listener;
        //查询自动购买状态
        AutoBuyInfoManager.getInstance().getAutoBuyInfo(book.getBookId())
                .subscribe(new RxResultObserver() {
                    @Override
                    public void onResult(Object o) {
                        AutoBuyInfo autoBuyInfo = (AutoBuyInfo) o;
                        handleAutoBuyInfo(autoBuyInfo);
                    }

                    public void handleAutoBuyInfo(AutoBuyInfo autoBuyInfo) {
                        boolean isAutoBuy = AutoBuyInfo.isAutoBuy(autoBuyInfo);
                        scheduleChapters(isAutoBuy);
                    }

                    @Override
                    public void onNoResult() {
                        scheduleChapters(false);
                    }

                    @Override
                    public void onException(Throwable e) {
                        scheduleChapters(false);
                    }

                    private void scheduleChapters(boolean autoBuy) {
                        //遍历章节列表，获取每一章节
                        int index = 0;
                        // Local books pass both checks. Other books pass when the chapter file, or
                        // the cached chapter file, exists.
                        ChapterChecker chapterChecker = ReadingCacheFactory.createChapterFilter(book);
                        for (final ICatalogItem item : chapters) {
                            // Example list [stored, missing, missing]: the first is skipped at
                            // index 0, and the other two are scheduled at indexes 1 and 2 with
                            // autoBuy false. The index advances for skipped chapters too.
                            boolean readable = chapterChecker.canRead(book, item);
                            if (!readable) {
                                readable = chapterChecker.needsPurchase(book, item);
                            }
                            if (readable) {
                                index++;
                                // autoBuy is cleared after the first element whatever happens to
                                // it, so only the list's first chapter can load with auto-buy.
                                autoBuy = false;
                                continue;
                            }
                            scheduleChapterLoad(index, item, autoBuy);
                            autoBuy = false;
                            index++;
                        }
                    }
                });
    }

    private void scheduleChapterLoad(int index, final ICatalogItem item, final boolean autoBuy) {
        // An index that does not parse (default -1) or is negative drops the chapter.
        final int chapterIndex = NumberUtils.parseInt(item.getChapterIndex(), -1);
        if (chapterIndex < 0) {
            Logging.e("pmarlow", "chapter index : " + chapterIndex + " < 0");
            return;
        }
        boolean vip = ModuleRegistry.getUserModule().isVIP();
        boolean isFreeForVIP = Book.isFreeForVIP(book);
        boolean freeWithPromotion = VipBookHelper.isFreeWithPromotion(book);

        // For VIP-free books read by a VIP, or books free by promotion, unpaid chapters at
        // position 2 or later are not prefetched. Positions 0 and 1 still load.
        if (isFreeForVIP && vip && index >= 2 && item.isUnpaid()) return;
        if (freeWithPromotion && index >= 2 && item.isUnpaid()) return;
        //每章错开500毫秒加载
        Dispatch.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                createChapterLoader(autoBuy, item).loadChapter(book, item);
            }
        }, index * 500);
    }

    /**
     * Pays only for Book instances with enough balance. It calls onChapterReady before ordering,
     * then onChapterReadyWithKey with "fail" or "success" when the order completes.
     */
    private void payForChapter(final ICatalogItem item, final TextChapter chapter) {
        if (!(book instanceof Book)) {
            return;
        }
        if (!hasEnoughBalance(chapter)) {
            return;
        }
        if (listener != null) {
            listener.onChapterReady(book, chapter);
        }
        final int index = NumberUtils.parseInt(item.getChapterIndex(), -1);
        // Always false; it only appears in the error report text.
        final boolean isVt9 = false;
        OrderChapterCallback callback = new OrderChapterCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onFailed(IflyException exception) {
                Logging.d("pmarlow", "pay error");
                if (exception != null) {
                    Logging.d("pmarlow", exception.getMessage());
                }
                if (listener != null) {
                    listener.onChapterReadyWithKey(book, chapter, "fail");
                }
            }

            @Override
            public void onSuccess(OrderChapterInfo orderChapterInfo) {
                // A non-null order result triggers a reload with auto-buy off. Success is reported
                // to the listener even when the result is null.
                if (orderChapterInfo != null) {
                    buyChapter((Book) book, item);
                }
                if (listener != null) {
                    listener.onChapterReadyWithKey(book, chapter, "success");
                }
                //余额
                ModuleRegistry.getUserModule().queryBalanceInfo(true, null);
            }
        };
        String price;
        // Uses the book's promotion price when not blank, else its price, else "0". This is the
        // book's price, not the chapter price that hasEnoughBalance checks.
        if (!StringUtils.isBlank(((Book) book).getPromotionPrice())) {
            price = ((Book) book).getPromotionPrice();
        } else {
            price = ((Book) book).getPrice();
            if (price == null) {
                price = "0";
            }
        }
        String orderUrl = null;
        try {
            ChapterBuyHandler buyHandler = new ChapterBuyHandler(book, chapter, "1", price, isAutoBuy);
            ChapterPurchase purchase = new ChapterPurchase(callback, buyHandler);
            purchase.payChapter(book, chapter);
        } catch (Exception e) {
            StringBuilder errStr = new StringBuilder();
            errStr.append("购买书籍/章节异常: bookid=");
            errStr.append(book.getBookId());
            errStr.append(", isVt9=");
            errStr.append(isVt9);
            errStr.append(", chapterid=");
            errStr.append(chapter.getChapterId());
            errStr.append(", index=");
            errStr.append(index);
            errStr.append(", price=");
            errStr.append(price);
            if (orderUrl != null) {
                errStr.append(", orderUrl=");
                errStr.append(orderUrl);
            }
            String errTag = "error.pay";
            Exception exception = new Exception(errStr.toString(), e);
            ExceptionHandler.report(errTag, exception);
        }
    }

    /**
     * Loads with auto-buy off, so a response that is still charged cannot start a second payment.
     */
    private void buyChapter(Book book, ICatalogItem item) {
        createChapterLoader(false, item).loadChapter(book, item);
    }

    /**
     * True when the balance plus the voucher deduction covers the price to pay. A missing, blank
     * or unparseable user balance counts as zero.
     */
    private static boolean hasEnoughBalance(TextChapter chapter) {
        // Holds -1, the parse fallback for the promotion price and voucher deduction. A promotion
        // price of -1 fails the non-negative test below.
        BigDecimal zero = BigDecimal.valueOf(-1);
        BigDecimal remainder = zero;
        User user = ModuleRegistry.getUserModule().getUser();
        if (user != null && !StringUtils.isBlank(user.getBalance())) {
            remainder = NumberUtils.parseBigDecimal(user.getBalance(), BigDecimal.ZERO);
        } else {
            remainder = BigDecimal.ZERO;
        }
        BigDecimal price = NumberUtils.parseBigDecimal(chapter.price, BigDecimal.ZERO);
        BigDecimal promotionPrice = NumberUtils.parseBigDecimal(chapter.promotionPrice, zero);
        BigDecimal voucherDeduct = NumberUtils.parseBigDecimal(chapter.vouDeduct, zero);
        BigDecimal priceToPay = price;
        // Example with price 10: a promotion of 6 gives 6, a promotion of 10 gives 10, and a
        // missing promotion gives 10.
        if (promotionPrice.compareTo(BigDecimal.ZERO) >= 0 && price.compareTo(promotionPrice) != 0) {
            priceToPay = promotionPrice;
        }
        Log.d("ChapterContentCache", "balance = " + remainder + " vouDedute = " + voucherDeduct);
        // Example: a balance of 5 and a deduction of 3 against a price of 8 returns true, because
        // 5 + 3 = 8.
        return remainder.add(voucherDeduct).compareTo(priceToPay) >= 0;
    }

}
