/*
 * Buys a single text chapter through CatalogPresenter and reports progress to two optional
 * listeners: an OrderChapterCallback for screen state and a ChapterBuyListener for the purchase
 * outcome. payChapter signals the buy start and sends the order. The ActionCallback's onStart,
 * onResponse or onFailure, and onFinish then relay each stage. On a successful single-chapter
 * order, a local purchase record is saved before the listeners hear about it.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog.data.remote.CatalogPresenter;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.action.ChapterBuyListener;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.OrderChapterCallback;
import com.alnedex.hmreader.app.biz.user.pay.order.PurchaseRecordManager;

public class ChapterPurchase {
    private OrderChapterCallback view;
    private ChapterBuyListener payCallback;
    private CatalogPresenter orderApi;

    public ChapterPurchase(OrderChapterCallback callback, ChapterBuyListener listener) {
        orderApi = new CatalogPresenter();
        this.view = callback;
        this.payCallback = listener;
    }

    public void payChapter(IBook book, final TextChapter chapter) {
        if (payCallback != null) {
            payCallback.onBuyStart();
        }
        final String bookId = book.getBookId();
        // The order is placed by chapter index, not chapter id. The same string is written back
        // into the result and into the saved record.
        final String chapterId = String.valueOf(chapter.chapterIndex);
        orderApi.orderChapter(bookId, chapterId, new ActionCallback<OrderChapterInfo>() {
            @Override
            public void onResponse(OrderChapterInfo response) {
                onOrderSuccess(response);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (view != null) {
                    view.onStart();
                }
            }

            public void onOrderSuccess(OrderChapterInfo orderChapterInfo) {
                Logging.d("alpha_dev", "pay text chapter success(" + chapter.chapterId + ", " + chapter.name + ")");
                // The response is stamped with the book and chapter it was requested for, so
                // listeners can match it without extra state.
                orderChapterInfo.chapterId = chapterId;
                orderChapterInfo.bookId = bookId;
                // A local record and the buy listener's result are produced only when the server
                // reports exactly one ordered chapter. The view still receives onSuccess for any
                // other count.
                if (1 == orderChapterInfo.orderedChapters) {
                    PurchaseRecordInfo info = new PurchaseRecordInfo();
                    info.setUserId(ModuleRegistry.getUserModule().getUserId());
                    info.setBookId(bookId);
                    info.setChapterId(chapterId);
                    PurchaseRecordManager.getInstance().savePurchaseRecord(info);
                    if (payCallback != null) {
                        payCallback.onOrderResult(true, orderChapterInfo, null);
                    }
                }
                if (view != null) {
                    view.onSuccess(orderChapterInfo);
                }
            }

            // A failure reaches both listeners, and the buy listener gets a null order.
            @Override
            public void onFailure(IflyException e) {
                if (view != null) {
                    view.onFailed(e);
                }

                if (payCallback != null) {
                    payCallback.onOrderResult(false, null, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (view != null) {
                    view.onEnd();
                }
            }
        });
    }
}
