/*
 * Chooses and starts the purchase path for a book or chapter. The three direct entry points hand
 * the book to an epub or text-chapter buy flow. purchaseFromRequest first builds a TextChargeState
 * from a BuyChapterRequest, then asks createLauncher for a BuyPanelLauncher. createLauncher picks
 * that launcher from the book's vipBookType, the user's VIP status, the charge state and the
 * vipChecked flag, and wraps default launchers in VIP-expiry or promotion dialogs where needed.
 * Every path returns without doing anything when its required arguments are null.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.os.Bundle;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.BookChargeState;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.TextChargeState;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BuyChapterRequest;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase3.EpubBuyFlow;
import com.alnedex.hmreader.app.biz.user.pay.purchase3.TextChapterBuyFlow;

public class BuyPanelFactory {

    /**
     * 已经给出购买的章节
     */
    public static final void purchase(HMBaseActivity activity, Book book, TextChapter chapter, EpubChargeInfo epubChargeInfo,
                                      ChapterOrderCallback callback, Bundle bundle) {
        // An epub book needs no chapter, so only a text book requires a non-null chapter;
        // otherwise nothing starts and the callback is never called.
        if (book != null
                && (book.isEpubBook() || chapter != null)) {

            (book.isEpubBook() ?
                    new EpubBuyFlow(activity, book, epubChargeInfo, callback, bundle)
                    : new TextChapterBuyFlow(activity, book, chapter, callback, bundle)).start();
        }
    }

    public static final void purchaseEpub(HMBaseActivity activity, Book book, EpubChargeInfo epubChargeInfo,
                                          ChapterOrderCallback callback, Bundle bundle) {
        if (book != null) {
            EpubBuyFlow flow = new EpubBuyFlow(activity, book, epubChargeInfo, callback, bundle);
            flow.start();
        }
    }

    public static final void purchaseChapter(HMBaseActivity activity, Book book, TextChapter chapter,
                                             ChapterOrderCallback callback, Bundle bundle) {
        if (book != null && chapter != null) {
            TextChapterBuyFlow flow = new TextChapterBuyFlow(activity, book, chapter, callback, bundle);
            flow.start();
        }
    }

    /**
     * 根据请求进行购买
     */
    public static final void purchaseFromRequest(HMBaseActivity activity, Book book, BuyChapterRequest request,
                                                 ChapterOrderCallback callback, Bundle bundle) {
        if (book != null && request != null) {
            TextChapter chapter = request.chapter;
            // This must run before createLauncher, which picks the VIP branch by comparing
            // chargeState.book.vipBookType with "1". The chapter's numeric type is stored in
            // string form, so a type of 1 becomes "1".
            book.vipBookType = String.valueOf(chapter.vipBookType);
            BookChargeState chargeState = new TextChargeState(chapter, request);
            // vipChecked is filled from the request's on-shelf flag; createLauncher uses it to
            // decide whether a dialog launcher wraps the default one.
            chargeState.vipStatus = request.params.mUserVipStatus;
            chargeState.vipChecked = request.params.mIsOnShelf;
            chargeState.book = book;
            chargeState.bookInfo = request.params.mSnapshot;
            createLauncher(chargeState).launch(activity, book, chapter, NumberUtils.parseInt(chapter.getChapterIndex(), -1),
                    callback, bundle);
        }
    }

    public static BuyPanelLauncher createLauncher(BookChargeState chargeState) {
        BuyPanelLauncher launcher;
        // VIP-type book: a current VIP fetches the chapter body directly, and an expired VIP with
        // vipChecked set sees the expiry dialog. Everyone else gets the default purchase launcher.
        // A null vipStatus counts as neither VIP nor expired.
        if ("1".equals(chargeState.book.vipBookType)) {
            boolean userVip = chargeState.vipStatus != null && chargeState.vipStatus.isVip();
            if (userVip) { //已经是vip，直接进行拉取
                launcher = new ChapterFetchLauncher();
            } else if (chargeState.vipStatus != null && chargeState.vipStatus.isVipExpired()) {
                if (chargeState.vipChecked) {
                    ChapterFetchLauncher fetchLauncher = new ChapterFetchLauncher();
                    BuyPanelLauncher defaultLauncher = createDefaultLauncher(chargeState);
                    // The default launcher fills both the "other renew result" and the "cancel or
                    // result 2" slots, so only a renew result of 3 leads to a direct fetch.
                    launcher = new VipExpiredDialogLauncher(fetchLauncher, defaultLauncher, defaultLauncher, chargeState);
                } else {
                    launcher = createDefaultLauncher(chargeState);
                }

            } else {
                launcher = createDefaultLauncher(chargeState);
            }

        } else {
            // Non-VIP book: charge state 0 goes straight to the default launcher, and 3 reuses the
            // VIP-expiry dialog when vipChecked is set. Any other value is passed to
            // PromotionDialogLauncher as its promotion type.
            int chargeType = chargeState.getChargeState();
            if (chargeType == 0) {
                launcher = createDefaultLauncher(chargeState);
            } else if (chargeType == 3) {
                if (chargeState.vipChecked) {
                    ChapterFetchLauncher fetchLauncher = new ChapterFetchLauncher();
                    BuyPanelLauncher defaultLauncher = createDefaultLauncher(chargeState);
                    launcher = new VipExpiredDialogLauncher(fetchLauncher, defaultLauncher, defaultLauncher, chargeState);
                } else {
                    launcher = createDefaultLauncher(chargeState);
                }

            } else { //限免
                if (chargeState.vipChecked) {
                    BuyPanelLauncher defaultLauncher = createDefaultLauncher(chargeState);
                    EndLauncher endLauncher = new EndLauncher();
                    // Confirming the promotion dialog continues with the default purchase;
                    // cancelling it only ends the callback through EndLauncher.
                    launcher = new PromotionDialogLauncher(defaultLauncher, endLauncher, chargeType, chargeState);
                } else {
                    launcher = createDefaultLauncher(chargeState);
                }
            }
        }

        return launcher;
    }

    private static BuyPanelLauncher createDefaultLauncher(BookChargeState chargeState) {
        // A TextChargeState that carries request data (chapterExtra) opens the buy page from that
        // data; otherwise ChapterPurchaseLauncher loads the purchase info itself.
        if (chargeState instanceof TextChargeState
                && ((TextChargeState) chargeState).chapterExtra != null) {
            return new TextChargeLauncher((TextChargeState) chargeState);
        } else {
            return new ChapterPurchaseLauncher(chargeState);
        }
    }
}
