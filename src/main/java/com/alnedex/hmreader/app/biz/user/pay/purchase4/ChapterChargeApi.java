/*
 * Builds RxJava observables over RequestManager2 for chapter-purchase data: purchase records,
 * order info for later chapters, charge sums for a chapter range (order and download variants) and
 * epub charge info. Most methods build one HttpRequest and pass it to requestRx. The two
 * charge-sum methods then flatMap the reply to stamp the caller's bookId on every item. Purchase
 * records come from a custom observable that fetches pages of 100 through callbacks, adds them to
 * one list, and emits a single combined result. Disposing it cancels whichever page call is open
 * through a shared MultiCallHandler.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase4;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.MultiCallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.PurchaseRecordParser;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.OrderChapterInfo;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 处理购买章节的事宜
 */
public class ChapterChargeApi {

    /**
     * 获取购买记录
     */
    public Observable<ResultDto<List<PurchaseRecordInfo>>> getPurchaseRecords(String bookId, Book book, Object tag) {
        // Each call makes a new PurchaseRecordObservable, so each one has its own record list and
        // page counter. No request is sent until it is subscribed.
        return new PurchaseRecordObservable(bookId, book, tag);
    }

    /**
     * 通过接口获取书籍的全本、后续章节收费信息
     */
    public static Observable<ResultDto<OrderChapterInfo>> getChapterOrder(String userId, String bookId, String startChapterId, Integer count, int type, Object tag) {
        // This request is a POST. type is always sent, while count is sent only when given.
        final HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getChapterOrderUrl())
                .addParam("userId", userId)
                .addParam("bookId", bookId)
                .addParam("startChapterId", startChapterId)
                .addParam("type", type);

        // A null count leaves the parameter out rather than sending a default value.
        if (count != null) {
            request.addParam("count", count);
        }

        return RequestManager2.getInstance().requestRx(request, OrderChapterInfo.class, tag);
    }

    /**
     * 请求获取章节收费总额
     */
    private static Observable<ResultDto<List<ChaptersChargeInfo>>> requestChapterChargeSum(String bookId, int startChapterId, int count, Object tag) {
        // The reply's chaptersCharge node is parsed as a list of ChaptersChargeInfo.
        final HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getChapterOrderChargeSumUrl())
                .addParam("bookId", bookId)
                .addParam("startChapterId", startChapterId)
                .setDataNodeName("chaptersCharge");

        // A count of zero or less leaves the parameter out. For example, count 0 sends only bookId
        // and startChapterId.
        if (count > 0) {
            request.addParam("count", count);
        }
        // The anonymous TypeToken subclass keeps the generic List<ChaptersChargeInfo> type at
        // runtime, so the parser can build typed elements, which List.class alone could not.
        final Type type = new TypeToken<List<ChaptersChargeInfo>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, tag);
    }

    /**
     * 获取章节收费信息，并为每条结果补上bookId
     */
    public static Observable<ResultDto<List<ChaptersChargeInfo>>> getChapterOrderChargeSum(final String bookId, int startChapterId, int count, Object tag) {
        Observable<ResultDto<List<ChaptersChargeInfo>>> observable = requestChapterChargeSum(bookId, startChapterId, count, tag);
        // flatMap runs once per reply. It edits the items in place and re-emits the same
        // ResultDto.
        return observable.flatMap(new Function<ResultDto<List<ChaptersChargeInfo>>, ObservableSource<ResultDto<List<ChaptersChargeInfo>>>>() {
            @Override
            public ObservableSource<ResultDto<List<ChaptersChargeInfo>>> apply(ResultDto<List<ChaptersChargeInfo>> response) throws Exception {
                return fillBookId(response);
            }

            public ObservableSource<ResultDto<List<ChaptersChargeInfo>>> fillBookId(ResultDto<List<ChaptersChargeInfo>> response) throws Exception {
                if (ListUtils.isNotEmpty(response.data)) {
                    for (ChaptersChargeInfo chaptersChargeInfo : response.data) {
                        // A blank server bookId is only logged. The assignment below runs for
                        // every item, so the caller's bookId replaces any value the server sent.
                        if (StringUtils.isBlank(chaptersChargeInfo.bookId)) {
                            Logging.w("BuyBookApi", "book/chapters/order/chargeSum接口：服务端返回的ChaptersChargeInfo中，没有返回bookId信息");
                        }
                        chaptersChargeInfo.bookId = bookId;
                    }
                }
                // Null or empty data passes through untouched.
                return Observable.just(response);
            }
        });
    }

    /**
     * 请求获取章节收费总额
     */
    private static Observable<ResultDto<List<ChaptersChargeInfo>>> requestChapterDownChargeSum(String bookId, int startChapterId, int count, Object tag) {
        // Same shape as requestChapterChargeSum, but sent to the download charge-sum URL.
        final HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getChapterDownChargeSumUrl())
                .addParam("bookId", bookId)
                .addParam("startChapterId", startChapterId)
                .setDataNodeName("chaptersCharge");

        if (count > 0) {
            request.addParam("count", count);
        }
        final Type type = new TypeToken<List<ChaptersChargeInfo>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, tag);
    }

    /**
     * 获取章节收费信息，并为每条结果补上bookId
     */
    public static Observable<ResultDto<List<ChaptersChargeInfo>>> getChapterDownChargeSum(final String bookId, int startChapterId, int count, Object tag) {
        // The bookId stamping matches getChapterOrderChargeSum. Only the source request and the
        // log text differ.
        return requestChapterDownChargeSum(bookId, startChapterId, count, tag).flatMap(new Function<ResultDto<List<ChaptersChargeInfo>>, ObservableSource<ResultDto<List<ChaptersChargeInfo>>>>() {
            @Override
            public ObservableSource<ResultDto<List<ChaptersChargeInfo>>> apply(ResultDto<List<ChaptersChargeInfo>> response) throws Exception {
                return fillBookId(response);
            }

            public ObservableSource<ResultDto<List<ChaptersChargeInfo>>> fillBookId(ResultDto<List<ChaptersChargeInfo>> response) throws Exception {
                if (ListUtils.isNotEmpty(response.data)) {
                    for (ChaptersChargeInfo chaptersChargeInfo : response.data) {
                        if (StringUtils.isBlank(chaptersChargeInfo.bookId)) {
                            Logging.w("BuyBookApi", "book/chapters/down/chargeSum接口：服务端返回的ChaptersChargeInfo中，没有返回bookId信息");
                        }
                        chaptersChargeInfo.bookId = bookId;
                    }
                }
                return Observable.just(response);
            }
        });
    }

    /**
     * 从服务端取 epub 书籍的收费信息
     */
    public static Observable<ResultDto<EpubChargeInfo>> getEpubCharge(String bookId, Object tag) {
        // The reply's data node is parsed into a single EpubChargeInfo.
        HttpRequest request = HttpRequest.create();
        request.useGet()
                .setUrl(UrlConfig.getPublicationChargeUrl())
                .addParam("bookId", bookId)
                .setDataNodeName("data");
        return RequestManager2.getInstance().requestRx(request, EpubChargeInfo.class, tag);
    }

    /**
     * 提供分页的书籍购买记录请求。单页为```100```条。
     */
    private static class PurchaseRecordObservable extends Observable<ResultDto<List<PurchaseRecordInfo>>> {

        /**
         * records gathers every page across callbacks. pageNum starts at 1 and goes up before each
         * follow-up request.
         */
        private List<PurchaseRecordInfo> records;
        private String bookId;
        private Book book;
        /**
         * handler collects the CallHandler of every page request, so a single cancel reaches
         * whichever request is open.
         */
        private MultiCallHandler handler;
        private MultiDisposable disposable;
        private int pageNum = 1;
        private Object tag;

        public PurchaseRecordObservable(String bookId, Book book, Object tag) {
            records = new ArrayList<>();
            this.bookId = bookId;
            this.book = book;
            this.tag = tag;
        }

        @Override
        protected void subscribeActual(final Observer<? super ResultDto<List<PurchaseRecordInfo>>> observer) {
            // handler and disposable are set before the first fetch, so the callback's isDisposed
            // check finds them even if the first reply arrives at once.
            handler = new MultiCallHandler();
            disposable = new MultiDisposable(handler);
            ActionCallback<List<PurchaseRecordInfo>> callback = new ActionCallback<List<PurchaseRecordInfo>>() {
                @Override
                public void onResponse(List<PurchaseRecordInfo> response) {
                    handlePage(response);
                }

                public void handlePage(List<PurchaseRecordInfo> response) {
                    // After dispose, late pages are dropped and the observer gets no further
                    // events.
                    if (disposable.isDisposed()) return;
                    if (ListUtils.isNotEmpty(response)) {
                        records.addAll(response);
                    }

                    // A page shorter than 100 ends paging. For example, with 250 records, pages 1
                    // and 2 return 100 each and page 3 returns 50, so one result holding all 250
                    // is emitted. With exactly 200 records, an empty third page is fetched and
                    // ends the loop.
                    if (ListUtils.size(response) < 100) {
                        ResultDto<List<PurchaseRecordInfo>> result = new ResultDto<>(0);
                        result.data = records;
                        result.tag = tag;
                        observer.onNext(result);
                        observer.onComplete();
                    } else {
                        // Passing this reuses the same callback for the next page, which forms the
                        // loop. Each new call joins the outer handler so dispose can cancel it.
                        pageNum++;
                        CallHandler handler = fetchPage(bookId, book, pageNum, 100, this);
                        PurchaseRecordObservable.this.handler.addCallHandler(handler);
                    }
                }

                @Override
                public void onFailure(IflyException e) {
                    if (disposable.isDisposed()) return;
                    ResultDto<List<PurchaseRecordInfo>> result;
                    // Code "8000" is handled like a normal end: the records gathered so far are
                    // emitted in a result built with 0. Any other code gives a result built with 3
                    // that carries the code and message. Either way the observer gets one onNext,
                    // then onComplete.
                    if (!"8000".equals(e == null ? "" : e.getCode())) {
                        result = new ResultDto<>(3);
                        result.setBusiError(e.getCode(), e.getMessage());
                    } else {
                        result = new ResultDto<>(0);
                        result.data = records;
                    }
                    result.tag = tag;
                    observer.onNext(result);
                    observer.onComplete();
                }

            };
            // 首次请求（第一页数据）
            CallHandler handler = fetchPage(bookId, book, pageNum, 100, callback);
            this.handler.addCallHandler(handler);
            // The observer receives the disposable only after the first page request has been
            // enqueued.
            observer.onSubscribe(disposable);
        }


        /**
         * Builds a GET for one page, parsed by PurchaseRecordParser from the costList node, with
         * results going to the given callback. The returned NetworkHandler wraps the enqueued call
         * so it can join the shared handler.
         */
        private CallHandler fetchPage(final String bookId, Book book, int pageNum, int pageSize, ActionCallback<List<PurchaseRecordInfo>> callback) {
            final HttpRequest request = HttpRequest.create()
                    .useGet()
                    .setUrl(UrlConfig.getSingleConsumeRecordUrl())
                    .addParam("bookId", book.getBookId())
                    .addParam("pageNum", pageNum)
                    .addParam("pageSize", pageSize)
                    .setDataNodeName("costList")
                    .setParser(PurchaseRecordParser.class)
                    .setCallback(callback);
            Call call = RequestManager2.getInstance().enqueueRequest(request);
            return new NetworkHandler(call);
        }

        /**
         * Adapts MultiCallHandler to Disposable: dispose cancels every registered call, and
         * isDisposed reports the handler's cancelled state, so no separate flag is kept.
         */
        private static class MultiDisposable implements Disposable {
            private MultiCallHandler handler;

            public MultiDisposable(MultiCallHandler handler) {
                this.handler = handler;
            }

            @Override
            public void dispose() {
                handler.cancel();
            }

            @Override
            public boolean isDisposed() {
                return handler.isCanceled();
            }
        }
    }
}
