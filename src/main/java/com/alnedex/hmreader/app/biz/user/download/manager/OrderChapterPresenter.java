/*
 * Orders one chapter or a range of chapters of a book for the current user and tells a View2
 * whether the order worked. Both orderChapter overloads go through requestOrder, which marks the
 * book as bought on success.
 */
package com.alnedex.hmreader.app.biz.user.download.manager;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.cache.BookBuyStatusStore;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class OrderChapterPresenter extends BasePresenter<OrderChapterPresenter.View2> {


    public void orderChapter(Book book, int startChapter , int endChapter){
        requestOrder(book, startChapter, endChapter);
    }


    public void orderChapter(final Book book, int chapter) {
        // A single chapter is sent as startChapter, with endChapter set to 0.
        requestOrder(book, chapter, 0);
    }

    private void requestOrder(final Book book, int startChapter, int endChapter) {

        String userId = ModuleRegistry.getUserModule().getUserId();

        // The start chapter is sent as a string and the end chapter as an int; results are handled
        // on the main thread.
        ChapterChargeApi.getChapterOrder(userId, book.getBookId(), String.valueOf(startChapter), endChapter, 0, null)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<OrderChapterInfo>>() {
            @Override
            public void accept(ResultDto<OrderChapterInfo> result) throws Exception {
                final View2 view = getView();
                // With no view attached, the result is dropped, so the buy status is set only
                // while a view is present.
                if (view != null) {
                    if (result.success()) {
                        BookBuyStatusStore.setBuyStatus(book, 1);
                        view.onOrderSuccess();
                    } else {
                        view.onOrderFailed();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            // An error is reported to the view the same way as an unsuccessful result.
            @Override
            public void accept(Throwable throwable) throws Exception {
                final View2 view = getView();
                if (view != null) {
                    view.onOrderFailed();
                }
            }
        });
    }

    public interface View2 {

        void onOrderSuccess();

        void onOrderFailed();
    }
}
