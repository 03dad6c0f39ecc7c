/*
 * Opens the purchase page straight from the request data already held in a TextChargeState, with
 * no extra loading. Book-charged books go to the whole-book page and others to the chapter page.
 * After RESULT_OK, type-1 books have the chapter body fetched through ChapterFetchLauncher, and
 * other books receive onSuccess with no chapter. BuyPanelFactory only creates this launcher when
 * chapterExtra is non-null, and doBuy relies on that.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.converter.BuyBookConverter;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.TextChargeState;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BuyChapterRequest;
import com.alnedex.hmreader.app.biz.user.bean.BuyBookInfo;
import com.alnedex.hmreader.app.biz.user.bean.BuyChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;
import com.alnedex.hmreader.app.biz.user.pay.ui.BuyActivity;

/**
 * 根据请求数据打开购买页面
 */
public class TextChargeLauncher implements BuyPanelLauncher {

    private final TextChargeState chargeState;
    /**
     * Created on the first successful purchase for a type-1 book and reused afterwards.
     */
    private ChapterFetchLauncher fetchLauncher;

    TextChargeLauncher(TextChargeState chargeState) {
        this.chargeState = chargeState;
    }

    @Override
    public void launch(HMBaseActivity activity, IBook book, IChapter chapter, int chapterIndex,
                       ChapterOrderCallback callback, Bundle bundle) {
        doBuy(activity, book, chapter, chapterIndex, callback, bundle);
    }

    private void doBuy(final HMBaseActivity activity, final IBook book, final IChapter chapter,
                       final int chapterIndex, final ChapterOrderCallback callback,
                       final Bundle bundle) {
        // The book must be a Book; any other IBook fails at this cast.
        Book buyBook = (Book) book;
        if (callback != null) {
            // onStart comes before the page opens; the result handlers below then report success,
            // failure or end.
            callback.onStart();
        }
        BuyChapterRequest request = chargeState.chapterExtra;
        if (buyBook.isChargeByBook()) {
            // The whole-book page needs only the request's general params; the chapter page below
            // also uses chapterParams.
            BuyBookInfo buyBookInfo = BuyBookConverter.toBuyBookInfo(request.params);
            BuyActivity.buyBook(activity, buyBookInfo, bundle, new ResultHandler() {
                @Override
                public void handleResult(int result, Intent data) {
                    // With a null callback the page still opens, but its result is ignored.
                    if (callback != null) {
                        if (result == Activity.RESULT_OK) {
                            // A type-1 book has its purchased body loaded, and the fetch then
                            // reports success or failure itself.
                            if (book.getType() == 1) {
                                if (fetchLauncher == null) {
                                    fetchLauncher = new ChapterFetchLauncher();
                                }
                                fetchLauncher.launch(activity, book, chapter, chapterIndex, callback, bundle);
                            } else {
                                callback.onSuccess(null, null);
                            }
                        } else {
                            // A non-OK result on the whole-book page only calls onEnd, without
                            // onFailed, unlike the chapter page below.
                            callback.onEnd();
                        }
                    }
                }
            });
        } else {
            BuyChapterInfo buyChapterInfo = BuyBookConverter.toBuyChapterInfo(request.params,
                    request.chapterParams);
            BuyActivity.buyChapter(activity, buyChapterInfo, bundle, new ResultHandler() {
                @Override
                public void handleResult(int result, Intent data) {
                    if (callback != null) {
                        if (result == Activity.RESULT_OK) {
                            if (book.getType() == 1) {
                                if (fetchLauncher == null) {
                                    fetchLauncher = new ChapterFetchLauncher();
                                }
                                fetchLauncher.launch(activity, book, chapter, chapterIndex, callback, bundle);
                            } else {
                                callback.onSuccess(null, null);
                            }
                        } else {
                            // A non-OK result on the chapter page reports onFailed(null) before
                            // onEnd.
                            callback.onFailed(null);
                            callback.onEnd();
                        }
                    }
                }
            });
        }
    }
}
