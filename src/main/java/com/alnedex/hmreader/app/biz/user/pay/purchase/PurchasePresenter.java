/*
 * Places chapter orders through ChapterChargeApi and, when an attached view receives a successful
 * result, records what was bought in local purchase storage. Each public method shows loading on
 * the view, then requests an order observed on the Android main thread, and routes the ResultDto
 * to showOrder or showError. Any thrown error ends in showError with a null message. The order
 * methods differ in the chapter argument and the fourth argument they pass, and in how many local
 * records they write: one for buyChapter when a single chapter was ordered, a range for
 * recordChapters, and one for recordPurchase.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.order.PurchaseRecordManager;
import com.alnedex.hmreader.app.biz.user.pay.order.PurchaseRecordManager2;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class PurchasePresenter extends BasePresenter<PurchasePresenter.PurchaseView> {

    /**
     * Orders a single chapter, passing its index as a string and 1 as the fourth argument.
     */
    public void buyChapter(final String userId, final Book book, final int chapterIndex) {
        PurchasePresenter.PurchaseView myView = getView();
        if (null != myView) {
            myView.showLoading();
        }
        ChapterChargeApi.getChapterOrder(
                userId,
                book.getBookId(),
                String.valueOf(chapterIndex),
                Integer.valueOf(1),
                1,
                null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<OrderChapterInfo>>() {
                       public void handleResult(ResultDto<OrderChapterInfo> result) throws Exception {
                           // The view is read again when the result arrives because it may have
                           // been detached. With no view the whole result is ignored, including
                           // the local record.
                           PurchasePresenter.PurchaseView myView = getView();
                           if (null != myView) {
                               if (result.success()) {
                                   OrderChapterInfo orderChapterInfo = result.data;
                                   // The order result is stamped with the requested book and
                                   // chapter index before it reaches the view.
                                   orderChapterInfo.chapterId = String.valueOf(chapterIndex);
                                   orderChapterInfo.bookId = book.getBookId();
                                   if (1 == orderChapterInfo.orderedChapters) {
                                       PurchaseRecordInfo info = new PurchaseRecordInfo();
                                       info.setUserId(userId);
                                       info.setBookId(book.getBookId());
                                       info.setChapterId(String.valueOf(chapterIndex));
                                       // The record is written through PurchaseRecordManager2's
                                       // reactive API and subscribed here with RxUtils helpers,
                                       // and the save's outcome does not affect what the view is
                                       // shown.
                                       PurchaseRecordManager2.savePurchaseRecord(info, userId, null).subscribe(RxUtils.doNothong(), RxUtils.noThrow());
                                   }
                                   myView.showOrder(result.data);
                               } else {
                                   myView.showError(result.message);
                               }
                           }
                       }

                       @Override
                       public void accept(ResultDto<OrderChapterInfo> o) throws Exception {
                           handleResult(o);
                       }
                   },

                       new Consumer<Throwable>() {
                           public void handleError(Throwable e) throws Exception {
                               PurchasePresenter.PurchaseView myView = getView();
                               if (null != myView) {
                                   // Errors raised during the request carry no message to the
                                   // view, only a null string.
                                   myView.showError((String) null);
                               }
                           }

                           @Override
                           public void accept(Throwable throwable) throws Exception {
                               handleError(throwable);
                           }
                       });
    }

    /**
     * Orders a range from startChapter, passing endChapter as the fourth argument. On success it
     * writes one local record per index from startChapter up to, but not including, endChapter.
     */
    public void recordChapters(final String userId, final Book book, final String startChapter, final int endChapter) {
        final String bookId = book.getBookId();
        PurchasePresenter.PurchaseView myView = getView();
        if (null != myView) {
            myView.showLoading();
        }
        ChapterChargeApi.getChapterOrder(userId, bookId, startChapter, Integer.valueOf(endChapter), 1, null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<OrderChapterInfo>>() {

                           public void handleResult(ResultDto<OrderChapterInfo> result) throws Exception {
                               PurchasePresenter.PurchaseView myView = getView();
                               if (null != myView) {
                                   if (result.success()) {
                                       // An unparsable startChapter becomes -1; all local writes
                                       // are skipped, but the order is still shown. Example:
                                       // startChapter "3" and endChapter 6 save records for
                                       // chapters 3, 4 and 5. An endChapter at or below the start
                                       // saves none.
                                       final int start = NumberUtils.parseInt(startChapter, -1);
                                       if (start >= 0) {
                                           // The per-chapter saves run as one task on
                                           // CommonExecutor, and showOrder below does not wait for
                                           // them.
                                           CommonExecutor.execute(new Runnable() {
                                               public void run() {
                                                   for (int i = start; i < endChapter; i++) {
                                                       PurchaseRecordInfo info = new PurchaseRecordInfo();
                                                       info.setUserId(userId);
                                                       info.setBookId(bookId);
                                                       info.setChapterId(i + "");
                                                       PurchaseRecordManager.getInstance().savePurchaseRecord(info);
                                                   }
                                               }
                                           });
                                       }
                                       myView.showOrder(result.data);
                                   } else {
                                       myView.showError(result.message);
                                   }
                               }
                           }

                           @Override
                           public void accept(ResultDto<OrderChapterInfo> o) throws Exception {
                               handleResult(o);
                           }
                       },

                new Consumer<Throwable>() {
                    public void handleError(Throwable e) throws Exception {
                        PurchasePresenter.PurchaseView myView = getView();
                        if (null != myView) {
                            myView.showError((String) null);
                        }
                    }

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }
                });
    }

    /**
     * Shares recordPurchase's flow, so a successful book order is saved locally as a purchase of
     * chapter 1.
     */
    public void orderBook(String userId, Book book) {
        recordPurchase(userId, book, "1");
    }

    /**
     * Orders with 0 as the fourth argument. Unlike buyChapter, it saves a local record on every
     * successful result without checking orderedChapters.
     */
    public void recordPurchase(final String userId, final Book book, final String chapterIndex) {
        final String bookId = book.getBookId();
        PurchasePresenter.PurchaseView myView = getView();
        if (null != myView) {
            myView.showLoading();
        }
        ChapterChargeApi.getChapterOrder(userId, book.getBookId(), chapterIndex, Integer.valueOf(0), 1, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<OrderChapterInfo>>() {
                       public void handleResult(ResultDto<OrderChapterInfo> result) throws Exception {
                           PurchasePresenter.PurchaseView myView = getView();
                           if (null != myView) {
                               if (result.success()) {
                                   PurchaseRecordInfo info = new PurchaseRecordInfo();
                                   info.setUserId(userId);
                                   info.setBookId(bookId);
                                   info.setChapterId(chapterIndex);
                                   // The save is called directly on the observing thread, before
                                   // showOrder.
                                   PurchaseRecordManager.getInstance().savePurchaseRecord(info);
                                   myView.showOrder(result.data);
                               } else {
                                   myView.showError(result.message);
                               }
                           }
                       }

                       @Override
                       public void accept(ResultDto<OrderChapterInfo> o) throws Exception {
                           handleResult(o);
                       }
                   },

                       new Consumer<Throwable>() {
                           public void handleError(Throwable e) throws Exception {
                               PurchasePresenter.PurchaseView myView = getView();
                               if (null != myView) {
                                   myView.showError((String) null);
                               }
                           }

                           @Override
                           public void accept(Throwable throwable) throws Exception {
                               handleError(throwable);
                           }
                       });
    }

    /**
     * Screen contract for the presenter. Each call shows loading first, then at most one of
     * showOrder or showError; showError may receive null.
     */
    public interface PurchaseView {
        void showLoading();

        void showOrder(OrderChapterInfo orderInfo);

        void showError(String message);

    }
}
