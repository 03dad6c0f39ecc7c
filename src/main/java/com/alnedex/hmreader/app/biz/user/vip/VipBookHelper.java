/*
 * Decides a book's price and VIP free-reading state, and drives the reader's one-time hint that a
 * VIP membership is about to expire. The pure checks turn string prices and end times into small
 * integer states. showFastExpiredHint combines those states with an asynchronous shelf lookup and
 * a VIP query, then updates the given views from the callbacks. Books that already showed the hint
 * are kept as a comma-joined id list under one preference key: shouldShowExpiredPop reads it and
 * markExpiredPopped appends to it. saveVipBookType also writes preferences, but only after the
 * shelf lookup confirms the book.
 */
package com.alnedex.hmreader.app.biz.user.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.vip.listener.VipStatusListener;

import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Description: 书籍VIP、限免工具类
 */

public class VipBookHelper {

    /**
     * 是否是促销限免（促销价不高于0且低于原价）
     */
    public static boolean isFreeWithPromotion(IBook book) {
        // Only the concrete Book carries the price fields, so any other IBook, including null,
        // counts as not promotion-free.
        if (book instanceof Book) {
            Book book1 = (Book) book;
            // Null is the fallback, so a missing price reaches getPriceState as null, which yields
            // state 1.
            BigDecimal price = NumberUtils.parseBigDecimal(book1.price, null);
            BigDecimal promotionPrice = NumberUtils.parseBigDecimal(book1.promotionPrice, null);
            // For example, price 12 with promotion 0 gives 3 and counts as free, while promotion 5
            // gives 2.
            return 3 == VipBookHelper.getPriceState(price, promotionPrice);
        } else {
            return false;
        }
    }

    /**
     * Classifies a price pair. It returns 1 when either value is null or the promotion is not
     * below the price (10 and 10), 2 for a discount that stays above zero (10 and 6), and 3 for a
     * discount down to zero or below (10 and 0). compareTo ignores scale, so 10.0 and 10 count as
     * equal.
     */
    public static int getPriceState(BigDecimal price, BigDecimal promotionPrice) {
        // The null checks come first so that an absent price or promotion price never reaches
        // compareTo.
        if (null != promotionPrice && null != price && promotionPrice.compareTo(price) < 0) {
            if (promotionPrice.compareTo(BigDecimal.ZERO) <= 0) {
                return 3;
            }
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * VIP限免书籍状态：3--未限免 2--限免结束 1--正常限免
     */
    public static int getVipFreeState(Book book) {
        long now = System.currentTimeMillis();
        // A missing end time falls back to -1, so it lands in the first branch.
        long endTime = NumberUtils.parseLong(book.endTime, -1L);
        if (endTime <= 0) {
            return 3;
        } else if (endTime < now) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 是否小于阈值，阈值为空也返回true
     */
    public static boolean isBelowThreshold(BigDecimal price, BigDecimal discount, BigDecimal threshold) {
        // The null threshold is checked first, so it returns true before the multiply. Otherwise
        // the discounted price must be strictly below the threshold: 10 × 0.8 = 8 is below 9 but
        // not below 8.
        return null == threshold || price.multiply(discount).compareTo(threshold) < 0;
    }

    /**
     * Returns null when there is no info or its text is blank, so callers must tell "no discount"
     * apart from a parsed value. Non-blank text is parsed with ONE, meaning no reduction, as the
     * fallback.
     */
    public static BigDecimal parseDiscount(DiscountInfo discountInfo) {
        BigDecimal discount = null;
        if (discountInfo != null && StringUtils.isNotBlank(discountInfo.discount)) {
            discount = NumberUtils.parseBigDecimal(discountInfo.discount, BigDecimal.ONE);
        }
        return discount;
    }

    /**
     * 展示VIP限免用户阅读快过期提醒
     *
     * @param book       待判断的书
     * @param layout     提醒ViewGroup
     * @param hintTv     提醒文案
     */
    @SuppressLint("CheckResult")
    public static void showFastExpiredHint(final Book book, final Context context,
                                           final LinearLayout layout, final TextView hintTv) {
        // When context or book is null nothing happens, and the layout is not hidden either.
        if (context == null || book == null) {
            return;
        }
        // These values are computed once on the calling thread and captured by the callbacks. A
        // missing price becomes zero and a missing promotion price becomes null, which gives
        // priceState 1.
        final boolean isFreeForVIP = Book.isFreeForVIP(book);
        final BigDecimal price = NumberUtils.parseBigDecimal(book.price, BigDecimal.ZERO);
        final int priceState = getPriceState(price, NumberUtils.parseBigDecimal(book.promotionPrice, null));
        final boolean shouldShowExpiredPop = shouldShowExpiredPop(book);

        // The query path needs the book on the shelf, not yet hinted, not promotion-free (state 3)
        // and free for VIP. Any other outcome hides the layout.
        BookShelfModules.getInstance().checkBookExists(book.bookId)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean && shouldShowExpiredPop
                                && priceState != 3 && isFreeForVIP) {
                            // Success and error both funnel into showHint. An error passes a null
                            // status, which hides the layout.
                            ModuleRegistry.getUserModule().queryVIPInfo(false, new VipStatusListener() {
                                @Override
                                public void onStatus(VipStatus vipStatus) {
                                    showHint(vipStatus, null);
                                }

                                @Override
                                public void onError(IflyException e) {
                                    showHint(null, e);
                                }

                                public void showHint(VipStatus vipStatus, IflyException e) {
                                    boolean showHint = false;
                                    if (vipStatus != null && vipStatus.isVipFastExpired()) {
                                        long serverTime = DateTimeUtil.getServerTime();
                                        long expireTime = vipStatus.expireTime;
                                        // Only day differences of 3, 2 and 1 map to a text. Any
                                        // other difference leaves expiredStr empty, and the layout
                                        // is hidden.
                                        int diffDays = DateTimeUtil.differentDays(new Date(serverTime), new Date(expireTime));

                                        String expiredStr = "";
                                        if (diffDays == 3) {
                                            expiredStr = context.getString(R.string.two_days_expired);
                                        } else if (diffDays == 2) {
                                            expiredStr = context.getString(R.string.a_day_later_expired);
                                        } else if (diffDays == 1) {
                                            expiredStr = context.getString(R.string.tomorrow_expired);
                                        }
                                        if (StringUtils.isNotBlank(expiredStr)) {
                                            if (isFreeForVIP) {
                                                // Marking before showing makes later calls for this
                                                // book fail shouldShowExpiredPop and hide the
                                                // layout.
                                                markExpiredPopped(book);
                                                layout.setVisibility(View.VISIBLE);
                                                hintTv.setText(context.getString(R.string.read_menu_vip_free_expired, expiredStr));
                                                showHint = true;
                                            } else {
                                                layout.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    // This covers every path that did not set text: no status, a
                                    // status that is not fast-expired, or a difference outside 1
                                    // to 3.
                                    if (!showHint) {
                                        layout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            layout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The stored list is searched as one string for the book id.
     */
    public static boolean shouldShowExpiredPop(Book book) {
        return !PreferenceUtils.getInstance().getString("vip_fast_expired_poped_books")
                .contains(book.bookId);
    }

    /**
     * Appends asynchronously with a comma separator, so stored "a1" plus book b2 becomes "a1,b2".
     * The first id is written alone, so the list never starts with a comma.
     */
    public static void markExpiredPopped(Book book) {
        if (book != null) {
            String stringBooks = PreferenceUtils.getInstance().getString("vip_fast_expired_poped_books");
            if (StringUtils.isEmpty(stringBooks)) {
                PreferenceUtils.getInstance().putStringAsync("vip_fast_expired_poped_books", book.getBookId());
            } else {
                PreferenceUtils.getInstance().putStringAsync("vip_fast_expired_poped_books", stringBooks + "," + book.getBookId());
            }
        }
    }

    /**
     * 是否可以购买VIP书籍 <br>
     * 规则：purchaseFlag 为 "1" 且 bookType 为 "0" 或 "2" 时返回true
     *
     * @param bookType     书籍类型
     */
    public static boolean isPurchasable(String bookType, String purchaseFlag) {
        // The blank checks run first, so equals is never called on null. For example, type "2"
        // with flag "1" is purchasable, but type "1" is not.
        return !StringUtils.isBlank(bookType)
                && !StringUtils.isBlank(purchaseFlag)
                && purchaseFlag.equals("1")
                && (bookType.equals("0")
                || bookType.equals("2"));
    }

    /**
     * 书籍在书架中时，保存其vipBookType
     */
    @SuppressLint("CheckResult")
    public static void saveVipBookType(final IBook book) {
        if (book instanceof Book) {
            BookShelfModules.getInstance().checkBookExists(book.getBookId())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                // The value is written synchronously, under a key per book id,
                                // only when the shelf check reports the book present.
                                PreferenceUtils.getInstance().putString("book_vip_type_"
                                        + book.getBookId(), ((Book) book).vipBookType);
                            }
                        }
                    });
        }
    }
}
