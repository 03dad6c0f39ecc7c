/*
 * Loads book recommendations for a book's first category. An RxJava chain gets the user id, calls
 * BookApi.loadRecommendations with it, switches to the main thread and hands the result to the
 * attached view. When getting the user id fails, its code and message are passed through as an
 * unsuccessful ResultDto, and any thrown error turns into a fixed error code.
 */
package com.alnedex.hmreader.app.biz.book.detail.presenter;



import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendReturn;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class BookRecommendPresenter extends BasePresenter<BookRecommendPresenter.BookRecommendView> {

    /**
     * book.firstCategoryId is read only after the user id is obtained. If book is null, the
     * exception thrown inside the flatMap goes to the error consumer and shows "-9999".
     */
    public void loadRecommend(final Book book) {
        // Unlike the detail presenter, no loading indicator is shown or hidden here.
        ModuleRegistry.getUserModule().queryNeedUserId((Object) null)
                .flatMap(new Function<DTO<String>, ObservableSource<ResultDto<BookRecommendReturn>>>() {
                    @Override
                    public ObservableSource<ResultDto<BookRecommendReturn>> apply(DTO<String> stringDTO) throws Exception {
                        ObservableSource<ResultDto<BookRecommendReturn>> requestResult;
                        if (stringDTO.success()) {
                            requestResult = BookApi.loadRecommendations(stringDTO.data, book.firstCategoryId, null);
                        } else {
                            // A failed user-id lookup makes no request. Its ext info is copied
                            // into the result so that showError gets its code and message.
                            requestResult = Observable.just(ResultDto.fromDto(stringDTO.copyExtInfo()));
                        }

                        return requestResult;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResultDto<BookRecommendReturn>>() {
            @Override
            public void accept(ResultDto<BookRecommendReturn> recommendReturn) throws Exception {
                showResult(recommendReturn);
            }

            public void showResult(ResultDto<BookRecommendReturn> recommendReturn) throws Exception {
                BookRecommendView view = getView();
                if (view == null) return;

                // On success the data is passed on as it is, even when it is null.
                if (recommendReturn.success()) {
                    view.showRecommend(recommendReturn.data);
                } else {
                    view.showError(recommendReturn.returnCode, recommendReturn.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showLoadError(throwable);
            }

            public void showLoadError(Throwable exception) throws Exception {
                BookRecommendView view = getView();
                if (view == null) return;

                // All thrown errors share this fixed code and message. Server-side failures reach
                // showError through showResult instead.
                view.showError("-9999", "请求资源出错");
            }
        });

    }

    /**
     * The view gets either showRecommend or showError, once per loadRecommend call.
     */
    public interface BookRecommendView {
        void showRecommend(BookRecommendReturn recommendReturn);
        void showError(String errorCode, String message);
    }
}
