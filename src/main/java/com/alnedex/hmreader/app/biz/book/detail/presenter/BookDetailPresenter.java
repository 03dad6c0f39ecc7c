/*
 * Loads a book's detail with a single RxJava chain. It gets the user id, fetches the detail,
 * queries discount info when the book is discounted or free for VIP users, and moves to the main
 * thread to update the view. When a stage fails, it emits a DTO that copies the failure's ext
 * info, so the later stages pass it along without making another request. The final consumer
 * decides between success and failure only by whether the DTO's tag holds a BookDetailInfo.
 */
package com.alnedex.hmreader.app.biz.book.detail.presenter;



import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * @Description: 书籍详情页
 */
public class BookDetailPresenter extends BasePresenter<BookDetailPresenter.BookDetailView> {

    /**
     * The Disposable returned by subscribe is not kept, which the CheckResult suppression allows.
     * Both consumers re-read getView() and return early when it is null.
     */
    @SuppressLint("CheckResult")
    public void loadBookDetail(final String bookId){
        BookDetailView detailView = getView();
        if(detailView != null){
            // Loading is shown before the chain starts and is hidden in both consumers.
            detailView.showLoading();
        }

        // The (Object) null cast picks the queryNeedUserId overload that returns an Observable of
        // DTO<String>, not the one that takes a QueryCallback.
        ModuleRegistry.getUserModule().queryNeedUserId((Object) null)
                .flatMap(new Function<DTO<String>, ObservableSource<ResultDto<BookDetailInfo>>>() {
                    @Override
                    public ObservableSource<ResultDto<BookDetailInfo>> apply(DTO<String> stringDTO) throws Exception {
                        ObservableSource<ResultDto<BookDetailInfo>> result = null;

                        if(stringDTO.success()){
                            result = BookApi.fetchBookDetail(stringDTO.data, bookId, null);
                        }else{
                            // When getting the user id fails, its code and message are wrapped in
                            // a ResultDto so the next stage sees an ordinary unsuccessful result.
                            result = Observable.just(ResultDto.fromDto(stringDTO.copyExtInfo()));
                        }
                        return result;
                    }
                }).flatMap(new Function<ResultDto<BookDetailInfo>, ObservableSource<DTO<DiscountInfo>>>() {
            @Override
            public ObservableSource<DTO<DiscountInfo>> apply(ResultDto<BookDetailInfo> result) throws Exception {
                // ob is raw because the branches assign Observables with different element types,
                // all of which the consumer reads as DTO<DiscountInfo>.
                Observable ob = null;
                if(result.success()){
                    BookDetailInfo detailInfo = result.data;
                    boolean needDiscountInfo = false;
                    if(result.data != null){
                        Book book = result.data.getBook();
                        // This is the same VIP check that BookDetailLoader uses to decide whether
                        // a discount is needed.
                        needDiscountInfo = Book.isDiscountForVIP(book) || Book.isFreeForVIP(book);
                    }

                    if(needDiscountInfo){
                        // The consumer reads the emitted DTO's tag as the BookDetailInfo, so this
                        // branch's result has to carry detailInfo in its tag.
                        ob = ModuleRegistry.getUserModule().queryDiscountInfo(false, detailInfo);
                    }else{
                        // When no discount is needed, the detail travels in the tag of a copy that
                        // has no discount data.
                        ob = Observable.just(result.copyExtInfo().setTag(detailInfo));
                    }
                }else{
                    // On failure the copy has no tag, so the consumer takes the showError branch
                    // with this result's code and message.
                    ob =  Observable.just(result.copyExtInfo());
                }

                return ob;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<DiscountInfo>>() {
            @Override
            public void accept(DTO<DiscountInfo> discountInfoDTO) throws Exception {
                onDiscountResult(discountInfoDTO);
            }

            public void onDiscountResult(DTO<DiscountInfo> discountInfoDto) throws Exception {
                BookDetailView detailView = getView();
                if(detailView == null) return;

                detailView.hideLoading();

                BookDetailInfo detailInfo = (BookDetailInfo) discountInfoDto.tag;
                // A null tag means an earlier stage failed. It is also null when the detail fetch
                // succeeded with null data, since the tag is then set to that null and showError
                // gets the success code.
                if(detailInfo == null){
                    detailView.showError(discountInfoDto.returnCode, discountInfoDto.message);
                }else {
                    detailView.showDetail(detailInfo, discountInfoDto.data);
                }
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onLoadError(throwable);
            }

            public void onLoadError(Throwable exception) throws Exception {
                BookDetailView detailView = getView();
                if (detailView == null) return;

                detailView.hideLoading();
                // Any exception thrown in the chain, including one inside a flatMap function, ends
                // here with the fixed code "-9999".
                detailView.showError("-9999", "查询书籍详情出错");
            }
        });
    }

    /**
     * This is the view contract that the presenter drives on the main thread. showLoading is
     * followed by exactly one showDetail or showError, with hideLoading called just before it.
     */
    public interface BookDetailView {
        void showLoading();

        void showDetail(BookDetailInfo detailInfo, DiscountInfo discountInfo);

        void showError(String returnCode, String message);

        void hideLoading();
    }
}
