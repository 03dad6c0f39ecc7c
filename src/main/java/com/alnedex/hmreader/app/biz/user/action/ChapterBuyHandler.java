/*
 * Sends purchase analytics for one chapter of one book. When buying starts, it looks up the book's
 * auto-buy setting, keeps it, and, if auto-buy is on, reports an auto-buy send event. When the
 * order result arrives, it always reports a buy-result event and, if the stored setting says
 * auto-buy, also an auto-buy return event. Success carries the code "0000"; failure carries the
 * exception's code. The useNewStat flag picks the player or the words family of events for every
 * report. Exceptions thrown by analytics calls are caught and dropped, so reporting cannot
 * interrupt the purchase.
 */
package com.alnedex.hmreader.app.biz.user.action;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.rx.RxResultObserver;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.order.AutoBuyInfoManager;
import com.alnedex.hmreader.common.util.AnalyticsEvents;

public class ChapterBuyHandler implements ChapterBuyListener {

    private IBook book;
    private TextChapter chapter;
    private String source;
    private String scene;
    /**
     * When true, every event uses the player variants; otherwise the words variants.
     */
    private boolean useNewStat = false;
    /**
     * Stays null until the lookup started in onBuyStart delivers a result. onOrderResult reads
     * whatever value is here at that moment.
     */
    private AutoBuyInfo autoBuyInfo;

    public ChapterBuyHandler(IBook book, TextChapter chapter, String source, String scene, boolean useNewStat) {
        this.book = book;
        this.chapter = chapter;
        this.source = source;
        this.scene = scene;
        this.useNewStat = useNewStat;
    }

    @Override
    public void onBuyStart() {
        final String bookId = book.getBookId();
        final int chapterId = chapter.getChapterId();
        // The lookup is asynchronous. With no result or an error, the stored value is left as it
        // was and no event is sent.
        AutoBuyInfoManager.getInstance().getAutoBuyInfo(bookId).subscribe(new RxResultObserver() {
            @Override
            public void onResult(Object o) {
                handleAutoBuyInfo((AutoBuyInfo) o);
            }

            @Override
            public void onNoResult() {

            }

            @Override
            public void onException(Throwable t) {

            }

            public void handleAutoBuyInfo(AutoBuyInfo autoBuyInfo) {
                // Stored before the auto-buy check so that onOrderResult can later decide whether
                // to send the auto-buy return event.
                ChapterBuyHandler.this.autoBuyInfo = autoBuyInfo;
                boolean isAutoBuy = AutoBuyInfo.isAutoBuy(autoBuyInfo);
                try {
                    if (isAutoBuy) {
                        if (useNewStat) {
                            AnalyticsEvents.playerSendAutoBuy(bookId, "1", String.valueOf(chapterId), source, scene);
                        } else {
                            AnalyticsEvents.wordsSendAutoBuy(bookId, "1", String.valueOf(chapterId), source, scene);
                        }
                    }
                } catch (Exception ingore) {

                }
            }
        });
    }

    @Override
    public void onOrderResult(boolean success, OrderChapterInfo chapterInfo, IflyException exception) {
        String bookId = book.getBookId();
        String chargeMode = book.getChargeMode();
        int chapterId = chapter.getChapterId();
        String chapterIdStr = String.valueOf(chapterId);
        // Success reports the fixed code "0000". The failure branch below reports the exception's
        // code instead.
        if (success) {
            try {
                if (useNewStat) {
                    AnalyticsEvents.playerBuyResult(bookId, "1", chargeMode, source, scene, "0000");
                } else {
                    AnalyticsEvents.wordsBuyResult(bookId, "1", chargeMode, source, scene, "0000");
                }
            } catch (Exception ingore) {

            }

            // The auto-buy return event follows the buy result only when the stored setting says
            // auto-buy.
            if (AutoBuyInfo.isAutoBuy(autoBuyInfo)) {
                try {
                    if (useNewStat) {
                        AnalyticsEvents.playerReturnAutoBuy(bookId, "1", chapterIdStr, source, scene, "0000");
                    } else {
                        AnalyticsEvents.wordsReturnAutoBuy(bookId, "1", chapterIdStr, source, scene, "0000");
                    }
                } catch (Exception ingore) {

                }
            }
        } else {
            // A failure without an exception reports an empty code.
            String code = exception != null ? exception.getCode() : "";
            try {
                if (useNewStat) {
                    AnalyticsEvents.playerBuyResult(bookId, "1", chargeMode, source, scene, code);
                } else {
                    AnalyticsEvents.wordsBuyResult(bookId, "1", chargeMode, source, scene, code);
                }
            } catch (Exception ingore) {

            }

            if (AutoBuyInfo.isAutoBuy(autoBuyInfo)) {
                try {
                    if (useNewStat) {
                        AnalyticsEvents.playerReturnAutoBuy(bookId, "1", chapterIdStr, source, scene, code);
                    } else {
                        AnalyticsEvents.wordsReturnAutoBuy(bookId, "1", chapterIdStr, source, scene, code);
                    }
                } catch (Exception ingore) {

                }
            }
        }
    }
}
