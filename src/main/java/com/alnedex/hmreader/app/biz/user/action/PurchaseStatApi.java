/*
 * Builds analytics argument maps for the purchase flow and reports three events: the buy screen
 * shown (FT12001), a chapter purchase (FT12002) and a pay result (FT12003). Each public entry
 * fills in book, chapter, bundle-sourced, charge and balance fields, then reports. FT12001 is
 * logged directly. FT12002 and FT12003 go through sendPurchaseStat, which first waits for the
 * book's auto-buy lookup and adds i_isautopay. Price fields come from a ChaptersChargeInfo when
 * one is given; otherwise they come from the single chapter, whose promotion price is used only
 * when it parsed and differs from the base price. Exceptions are passed to ExceptionHandler rather
 * than thrown.
 */
package com.alnedex.hmreader.app.biz.user.action;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxResultObserver;
import com.alnedex.hmreader.app.base.stat.StatHelper;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookSrcInfo;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.stat.StatReporter;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.order.AutoBuyInfoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.HashMap;

public class PurchaseStatApi extends StatHelper {


    public static void statBuyActivityShown(String path, Book book, TextChapter chapter, Bundle bundle) {
        // A null path means nothing is reported. The same guard opens every entry point below.
        if (path == null) {
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("d_path", path);
            putBookParams(args, book);
            if (chapter != null) {
                args.put("i_txtchapterid", String.valueOf(chapter.chapterId));
                // Chapter id and pay-chapter flag are added only when a chapter is given. Without
                // one, the event still goes out without these keys.
                args.put("i_ispaychapter", TextChapter.isPayChapter(book, chapter) ? "1" : "0");
            }
            // The audio source is added only when the book has a non-blank audio source site.
            if (!StringUtils.isBlank(book.getAudioSourceSite())) {
                args.put("i_audio_source", book.getAudioSource() + "");
            }
            logActivityFromBundle(bundle, args);
            // With a null book, a call on book throws inside the try, so ExceptionHandler gets it
            // and no event is logged.
            args.put("i_chargesys", book.getChargeSys());
            args.put("i_chargemode", book.getChargeMode());
            args.put("i_balance", getBalanceText());
            args.put("i_balance_vou", getVouBalanceText());
            Log.d("PurchaseStatAPI", "onBuyActivityShown args = " + args);
            logEvent("FT12001", args);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void statBuyChapters(String path, Book book, TextChapter chapter, Bundle bundle, ChaptersChargeInfo chargeInfo) {
        if (path == null) {
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("d_path", path);
            putBookParams(args, book);
            if (chapter != null) {
                args.put("i_txtchapterid", String.valueOf(chapter.chapterId));
                args.put("i_ispaychapter", TextChapter.isPayChapter(book, chapter) ? "1" : "0");
            }
            logActivityFromBundle(bundle, args);
            args.put("i_chargesys", book.getChargeSys());
            args.put("i_chargemode", book.getChargeMode());
            // The batch path: pay balance is the promotion total minus the voucher deduction, so
            // "12.5" and "2" give "10.5". If either value fails Float.parseFloat, including null,
            // the balance is "0" and the rest of the event is still sent.
            if (chargeInfo != null) {
                args.put("d_downrange", String.valueOf(chargeInfo.downChapters));
                args.put("i_pay_chapterno", String.valueOf(chargeInfo.chargeChapters));
                args.put("c_pay_price", chargeInfo.totalPromotionPrice);
                args.put("c_pay_initialprice", chargeInfo.totalPrice);
                args.put("i_deducted_vou", chargeInfo.vouDeduct);
                try {
                    float totalPrice = Float.parseFloat(chargeInfo.totalPromotionPrice);
                    float vouPrice = Float.parseFloat(chargeInfo.vouDeduct);
                    args.put("i_pay_balance", String.valueOf(totalPrice - vouPrice));
                } catch (Exception e) {
                    args.put("i_pay_balance", "0");
                    ExceptionHandler.handle(e);
                }
            } else if (chapter != null) {
                args.put("d_downrange", "1");
                args.put("i_pay_chapterno", book.isChargeByBook() ? "0" : "1");
                // Set to the promotion price here, but overwritten with the base price below when
                // there is no distinct promotion.
                args.put("c_pay_price", chapter.promotionPrice);
                args.put("c_pay_initialprice", chapter.price);
                args.put("i_deducted_vou", chapter.vouDeduct);
                float chapterVouPrice = NumberUtils.parseFloat(chapter.vouDeduct, 0);
                // The -1 fallback marks a missing or unparseable promotion price, which the check
                // below treats as no promotion. Example: price "10", promotion "8", voucher "3"
                // gives c_pay_price "8" and i_pay_balance "5.0"; price "10" with promotion "10"
                // keeps "10".
                float promotionPrice = NumberUtils.parseFloat(chapter.promotionPrice, -1);
                float rawPrice = NumberUtils.parseFloat(chapter.price, 0);
                float chapterTotalPrice;
                if (rawPrice == promotionPrice || promotionPrice == -1) {
                    args.put("c_pay_price", chapter.price);
                    chapterTotalPrice = NumberUtils.parseFloat(chapter.price, 0);
                } else {
                    chapterTotalPrice = NumberUtils.parseFloat(chapter.promotionPrice, 0);
                }
                // String.valueOf on a float always shows a decimal part, so a whole-number balance
                // appears as, for example, "5.0".
                args.put("i_pay_balance", String.valueOf(chapterTotalPrice - chapterVouPrice));
            }
            if (!StringUtils.isBlank(book.getAudioSourceSite())) {
                args.put("i_audio_source", String.valueOf(book.getAudioSource()));
            }
            args.put("i_balance", getBalanceText());
            args.put("i_balance_vou", getVouBalanceText());
            sendPurchaseStat(book.getBookId(), args, "FT12002");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    // Adds the book's auto-buy flag to the args before reporting the event.
    private static void sendPurchaseStat(String bookId, final HashMap<String, String> args, final String eventId) {
        // Reporting happens later, in this observer, so exceptions raised here are outside the
        // callers' try blocks. No result or an error counts as not auto-buy, so each path reports
        // the event exactly once.
        AutoBuyInfoManager.getInstance().isAutoBuy(bookId).subscribe(new RxResultObserver() {
            @Override
            public void onResult(Object o) {
                handleResult((Boolean) o);
            }

            @Override
            public void onNoResult() {
                recordAutoPay(false);
            }

            @Override
            public void onException(Throwable t) {
                recordAutoPay(false);
            }

            public void handleResult(Boolean result) {
                recordAutoPay(result);
            }

            private void recordAutoPay(boolean isAutoBuy) {
                String isAutoBuyStr = isAutoBuy ? "1" : "0";
                // The args map handed in by the caller is completed here, just before StatReporter
                // sends it.
                args.put("i_isautopay", isAutoBuyStr);
                StatReporter.report(eventId, args);
            }
        });
    }

    /**
     * Same fields as statBuyChapters, plus pay scene "1", the pay result and the book source
     * parameters. It is sent as FT12003.
     */
    public static void statPayResult(String path, Book book, TextChapter chapter, Bundle bundle, String payResult, ChaptersChargeInfo chargeInfo, BookSrcInfo bookSrcInfo) {
        if (path == null) {
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("d_path", path);
            putBookParams(args, book);
            if (chapter != null) {
                args.put("i_txtchapterid", String.valueOf(chapter.chapterId));
                args.put("i_ispaychapter", TextChapter.isPayChapter(book, chapter) ? "1" : "0");
            }
            logActivityFromBundle(bundle, args);
            args.put("i_chargesys", book.getChargeSys());
            args.put("i_chargemode", book.getChargeMode());
            args.put("i_pay_scence", "1");
            if (chargeInfo != null) {
                args.put("d_downrange", String.valueOf(chargeInfo.downChapters));
                args.put("i_pay_chapterno", String.valueOf(chargeInfo.chargeChapters));
                args.put("c_pay_price", chargeInfo.totalPromotionPrice);
                args.put("c_pay_initialprice", chargeInfo.totalPrice);
                args.put("i_deducted_vou", chargeInfo.vouDeduct);
                try {
                    float totalPrice = Float.parseFloat(chargeInfo.totalPromotionPrice);
                    float vouPrice = Float.parseFloat(chargeInfo.vouDeduct);
                    args.put("i_pay_balance", String.valueOf(totalPrice - vouPrice));
                } catch (Exception e) {
                    args.put("i_pay_balance", "0");
                    ExceptionHandler.handle(e);
                }
            } else if (chapter != null) {
                args.put("d_downrange", "1");
                args.put("i_pay_chapterno", book.isChargeByBook() ? "0" : "1");
                float promotionPrice = NumberUtils.parseFloat(chapter.promotionPrice, -1);
                float rawPrice = NumberUtils.parseFloat(chapter.price, 0);
                float chapterTotalPrice;
                if (rawPrice == promotionPrice || promotionPrice == -1) {
                    args.put("c_pay_price", chapter.price);
                    chapterTotalPrice = NumberUtils.parseFloat(chapter.price, 0);
                } else {
                    args.put("c_pay_price", chapter.promotionPrice);
                    chapterTotalPrice = NumberUtils.parseFloat(chapter.promotionPrice, 0);
                }
                args.put("c_pay_initialprice", chapter.price);
                args.put("i_deducted_vou", chapter.vouDeduct);
                // Here the voucher is read with Float.parseFloat, so an unparseable vouDeduct
                // throws to the outer catch and no event is sent.
                args.put("i_pay_balance", String.valueOf(chapterTotalPrice - Float.parseFloat(chapter.vouDeduct)));
            }
            if (!StringUtils.isBlank(book.getAudioSourceSite())) {
                args.put("i_audio_source", String.valueOf(book.getAudioSource()));
            }
            args.put("i_balance", getBalanceText());
            args.put("i_balance_vou", getVouBalanceText());
            args.put("i_pay_result", payResult);
            putBookSrcParams(args, bookSrcInfo);
            sendPurchaseStat(book.getBookId(), args, "FT12003");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Pay-result variant where the caller supplies already-parsed prices. The scene is "3", and
     * exactly one chapter is assumed. For example, payPrice 8 and vouDeduct 3 give i_pay_balance
     * "5.0".
     */
    public static void statBuyResultFloat(String path, IBook book, IChapter chapter, Bundle bundle, String payResult, float price, float payPrice, float vouDeduct) {
        if (path == null) {
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("d_path", path);
            putBookParams(args, book);
            if (chapter != null) {
                args.put("i_txtchapterid", String.valueOf(chapter.getChapterInfo().getChapterId()));
                args.put("i_ispaychapter", TextChapter.isPayChapter(book, chapter) ? "1" : "0");
            }
            logActivityFromBundle(bundle, args);
            // The charge system is available only on Book, so other IBook types omit i_chargesys.
            if (book instanceof Book) {
                args.put("i_chargesys", ((Book) book).getChargeSys());
            }
            args.put("i_chargemode", book.getChargeMode());
            args.put("i_pay_scence", "3");
            args.put("d_downrange", "1");
            args.put("i_pay_chapterno", "1");
            args.put("c_pay_price", String.valueOf(payPrice));
            args.put("c_pay_initialprice", String.valueOf(price));
            args.put("i_deducted_vou", String.valueOf(vouDeduct));
            args.put("i_pay_balance", String.valueOf(payPrice - vouDeduct));
            args.put("i_balance", getBalanceText());
            args.put("i_balance_vou", getVouBalanceText());
            args.put("i_pay_result", payResult);
            // Book source info is resolved from the bundle, path and book rather than passed in by
            // the caller.
            BookSrcInfo bookSrcInfo = BookListenStatApi.resolveBookSrcInfo(bundle, path, book);
            putBookSrcParams(args, bookSrcInfo);
            sendPurchaseStat(book.getBookId(), args, "FT12003");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Float-priced variant of the FT12002 report, reached through statBuyChapter with prices it
     * has already parsed.
     */
    private static void statBuyChapterFloat(String path, IBook book, TextChapter chapter, Bundle bundle, float price, float payPrice, float vouDeduct) {
        if (path == null) {
            return;
        }
        try {
            HashMap<String, String> args = new HashMap<String, String>();
            logActivityFromBundle(bundle, args);
            args.put("d_path", path);
            putBookParams(args, book);
            if (chapter != null) {
                args.put("i_txtchapterid", String.valueOf(chapter.chapterId));
                args.put("i_ispaychapter", TextChapter.isPayChapter(book, chapter) ? "1" : "0");
            }
            if (book instanceof Book) {
                args.put("i_chargesys", ((Book) book).getChargeSys());
            }
            args.put("i_chargemode", book.getChargeMode());
            args.put("d_downrange", "1");
            args.put("i_pay_chapterno", "1");
            args.put("c_pay_price", String.valueOf(payPrice));
            args.put("c_pay_initialprice", String.valueOf(price));
            args.put("i_deducted_vou", String.valueOf(vouDeduct));
            args.put("i_pay_balance", String.valueOf(payPrice - vouDeduct));
            args.put("i_balance", getBalanceText());
            args.put("i_balance_vou", getVouBalanceText());
            sendPurchaseStat(book.getBookId(), args, "FT12002");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public static void statBuyChapter(IBook book, IChapter chapter, String path, Bundle bundle) {
        // Only text chapters carry price fields, so any other chapter type sends no event.
        TextChapter textChapter = chapter instanceof TextChapter ? (TextChapter) chapter : null;
        if (textChapter == null) {
            return;
        }
        float price = NumberUtils.parseFloat(textChapter.price, 0);
        float promotionPrice = NumberUtils.parseFloat(textChapter.promotionPrice, -1);
        // Picks the promotion price unless it is missing (-1) or equal to the base price. Price 10
        // with promotion "8" gives 8; a missing promotion gives 10.
        float totalPrice = promotionPrice == -1 || price == promotionPrice ? price : promotionPrice;
        float vouPrice = NumberUtils.parseFloat(textChapter.vouDeduct, 0);
        statBuyChapterFloat(path, book, textChapter, bundle, price, totalPrice, vouPrice);
    }
}
