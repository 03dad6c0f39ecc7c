/*
 * Adapts ChapterPurchaseFlow to the BuyPanelLauncher contract. launch builds a flow for the
 * chapter and passes on any known VIP status. It then turns the flow's result states into
 * ChapterOrderCallback calls, fetching the chapter body after success for books of type 1.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.BookChargeState;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;

/**
 * 付费章节购买，需要Chapter
 */
public class ChapterPurchaseLauncher implements BuyPanelLauncher {

    private final BookChargeState chargeState;
    /**
     * Created on the first success for a type-1 book and reused on later successes from this
     * launcher.
     */
    private ChapterFetchLauncher fetchLauncher;
    private  final boolean showLoading;

    ChapterPurchaseLauncher(BookChargeState chargeState) {
        this.chargeState = chargeState;
        this.showLoading = true;
    }

    /**
     * With no charge state, no VIP status is handed to the flow; showLoading is what reaches
     * setShowLoading before the flow starts.
     */
    public ChapterPurchaseLauncher(boolean showLoading) {
        this.chargeState = null;
        this.showLoading = showLoading;
    }

    @Override
    public void launch(final HMBaseActivity activity, final IBook book, final IChapter chapter,
                       final int chapterIndex, final ChapterOrderCallback callback,
                       final Bundle bundle) {
        ChapterPurchaseFlow buyFlow = new ChapterPurchaseFlow(activity, (Book) book, chapterIndex,
                (TextChapter) chapter, bundle);
        buyFlow.setShowLoading(true);
        if (chargeState != null) {
            buyFlow.setVipStatus2(chargeState.vipStatus);
        }
        buyFlow.setResultCallback(new ChapterPurchaseFlow.PurchaseResultCallback() {
            @Override
            public void onLoading(boolean isLoading) {
                // Any loading change, true or false, is reported as onStart.
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onStep(int state) {
                // States 2 and 3 (page closed without purchase, or failed silent charge) both end
                // as onFailed(null) followed by onEnd.
                if (state == 2) {
                    if (callback != null) {
                        callback.onFailed(null);
                        callback.onEnd();
                    }
                } else if (state == 3) {
                    if (callback != null) {
                        callback.onFailed(null);
                        callback.onEnd();
                    }
                } else {
                    // Any other state counts as success. A type-1 book has its body fetched, and
                    // the fetch reports the outcome; other books get onSuccess with no chapter.
                    if (book.getType() == 1) {
                        if (fetchLauncher == null) {
                            fetchLauncher = new ChapterFetchLauncher();
                        }
                        fetchLauncher.launch(activity, book, chapter, chapterIndex, callback, bundle);
                    } else if (callback != null) {
                        callback.onSuccess(null, null);
                    }
                }
            }
        });
        // This replaces the earlier true, so the constructor's showLoading value is the one in
        // effect when the flow starts.
        buyFlow.setShowLoading(showLoading);
        buyFlow.startPurchase();
    }

}
