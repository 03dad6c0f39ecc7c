/*
 * Works out prices for the chapter ranges a reader must buy and reports the outcome to a
 * PriceView. checkScopesNeedBuy keeps the scopes flagged mNeedBuy and sends one request with count
 * 0. matchPrices then fills each scope's mPriceInfo from the returned list. Scopes still left
 * without a price are queried again with their own chapter count: a single scope through
 * queryPriceForScope, several zipped together in queryPricesForScopes. useLatestPrice picks both
 * the endpoint and the matching rule. All results are observed on the Android main thread and are
 * dropped if getView() is null; success ends in showNothingToPay, and each failure point calls
 * showError with its own tag.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ChapterChargeApi;
import com.alnedex.hmreader.app.rx.ResultDto;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * Description: 查询需要购买的章节范围对应的价格
 */
public class QueryChapterPricePresenter extends BasePresenter<QueryChapterPricePresenter.PriceView> {

    /**
     * First chapter of every price request this presenter makes; each scope's count is measured
     * from it.
     */
    private final int startChapter;
    private final Book book;
    /**
     * True selects the down-charge endpoint and exact matching on downChapters; false selects the
     * order-charge endpoint and threshold matching on chargeChapters.
     */
    private final boolean useLatestPrice;

    /**
     * Filled by checkScopesNeedBuy and read later by its asynchronous subscriber, so it is a field
     * rather than a local.
     */
    private List<BookChapterScope> scopesToBuy = new ArrayList<>(5);

    public QueryChapterPricePresenter(Book book, int startChapter, boolean useLatestPrice) {
        this.book = book;
        this.startChapter = startChapter;
        this.useLatestPrice = useLatestPrice;
    }

    /**
     * 查询book从startChapter开始count章对应的价格
     */
    protected Observable<ResultDto<List<ChaptersChargeInfo>>> requestChapterPrices(
            int count, Object tag) {
        // count is 0 for the first query and the scope's chapter count for follow-ups; tag is null
        // or the scope being priced.
        return useLatestPrice
                ?
                ChapterChargeApi.getChapterDownChargeSum(book.getBookId(), startChapter, count, tag)
                :
                ChapterChargeApi.getChapterOrderChargeSum(book.getBookId(), startChapter, count, tag);
    }

    /**
     * 检查需要购买的范围数组里的那些范围的价格是动态范围,然后就查询对应的价格
     */
    public void checkScopesNeedBuy(List<BookChapterScope> chapterScopes) {
        // 得到那些需要购买的范围
        ListIterator<BookChapterScope> lit = chapterScopes.listIterator();
        // The same scope objects are kept, not copied as far as this code goes, so prices written
        // into mPriceInfo later are visible through the caller's list.
        while (lit.hasNext()) {
            BookChapterScope scope = lit.next();
            if (scope.mNeedBuy) {
                scopesToBuy.add(scope);
            }
        }

        // No chargeable scope means the view is told there is nothing to pay without any network
        // request.
        if (ListUtils.isEmpty(scopesToBuy)) {
            PriceView priceView = getView();
            if (priceView != null) {
                priceView.showNothingToPay();
            }
        } else {
            // 查询价格
            requestChapterPrices(0, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResultDto<List<ChaptersChargeInfo>>>() {
                        @Override
                        public void accept(ResultDto<List<ChaptersChargeInfo>> resultDto) throws Exception {
                            PriceView view = getView();
                            if (view != null) {
                                // matchPrices writes prices into the scopes and returns the ones
                                // it could not price.
                                if (resultDto.success()) {
                                    // 匹配
                                    List<BookChapterScope> scopesWithNullChargeInfo =
                                            matchPrices(resultDto.data, scopesToBuy);
                                    if (ListUtils.isEmpty(scopesWithNullChargeInfo)) {
                                        // 没有需要再查询的范围, 价格信息已经都查到了
                                        view.showNothingToPay();
                                    } else {
                                        // Exactly one unpriced scope gets a plain request; two or
                                        // more are combined with zip.
                                        if (scopesWithNullChargeInfo.size() == 1) {
                                            // 只有一个范围的定价需要走动态请求
                                            queryPriceForScope(scopesWithNullChargeInfo.get(0));
                                        } else {
                                            queryPricesForScopes(scopesWithNullChargeInfo);
                                        }
                                    }
                                } else {
                                    // The server answered but reported failure.
                                    view.showError("A");
                                }
                            }
                        }
                    }, new Consumer<Throwable>(){
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            PriceView view = getView();
                            if (view != null) {
                                view.showError("B");
                            }
                        }
                    });
        }
    }

    /**
     * 如果只有一个范围需要走动态请求, 就直接构建一个请求, 得到对应的价格信息
     */
    private void queryPriceForScope(final BookChapterScope scope) {
        // Asks for a price covering exactly this scope's chapter count.
        requestChapterPrices(scope.mChapterCount, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<List<ChaptersChargeInfo>>>() {
                    @Override
                    public void accept(ResultDto<List<ChaptersChargeInfo>> resultDto) throws Exception {
                        PriceView view = getView();
                        if (view != null) {
                            // A successful answer with an empty list is treated as a failure,
                            // because there is no element to take.
                            if (resultDto.success() && ListUtils.isNotEmpty(resultDto.data)) {
                                // 如果是最新价格, 取最后一个
                                List<ChaptersChargeInfo> priceInfos = resultDto.data;
                                // The latest-price endpoint's answer is read from its last entry;
                                // the order-price answer is read from its first.
                                if (useLatestPrice) {
                                    scope.mPriceInfo = priceInfos.get(priceInfos.size() - 1);
                                } else {
                                    scope.mPriceInfo = priceInfos.get(0);
                                }
                                view.showNothingToPay();
                            } else {
                                view.showError("C");
                            }
                        }
                    }
                }, new Consumer<Throwable>(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        PriceView view = getView();
                        if (view != null) {
                            view.showError("D");
                        }
                    }
                });
    }

    /**
     * 构建请求数组, 然后查询一些范围的价格
     */
    private void queryPricesForScopes(final List<BookChapterScope> chapterScopes) {
        List<Observable<ResultDto<List<ChaptersChargeInfo>>>> requests =
                new ArrayList<>(chapterScopes.size());

        // One request per scope, tagged with the scope itself, in the same order as chapterScopes.
        for (BookChapterScope scope : chapterScopes) {
            requests.add(requestChapterPrices(scope.mChapterCount, scope));
        }

        // zip emits once, after every request has produced a result, and passes those results in
        // the order of the requests list.
        Observable.zip(requests, new Function<Object[], List<ChaptersChargeInfo>>() {
            @Override
            public List<ChaptersChargeInfo> apply(Object[] resultDtos) throws Exception {
                List<ChaptersChargeInfo> chargesAll = new ArrayList<>();
                if (resultDtos == null || resultDtos.length == 0) {
                    return chargesAll;
                }

                ResultDto<List<ChaptersChargeInfo>> resultDto;
                for (Object object : resultDtos) {
                    resultDto = (ResultDto<List<ChaptersChargeInfo>>) object;
                    // One failed result discards everything: the combiner returns an empty list,
                    // which the subscriber turns into showError with tag E.
                    if (resultDto.success()) {
                        chargesAll.addAll(resultDto.data);
                    } else {
                        return new ArrayList<>();
                    }
                }
                return chargesAll;
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<ChaptersChargeInfo>>() {
            @Override
            public void accept(List<ChaptersChargeInfo> chaptersChargeInfos) throws Exception {
                // 直接通过匹配来推断是否查询的请求是成功的, 如果成功会显示已经得到了请求的动态价格的显示
                PriceView view = getView();
                if (view != null) {
                    // An empty list here stands for any failure in the combiner, as well as for an
                    // empty server answer.
                    if (ListUtils.isEmpty(chaptersChargeInfos)) {
                        view.showError("E");
                        return;
                    }

                    List<BookChapterScope> scopesWithoutCharges =
                            matchPrices(chaptersChargeInfos, chapterScopes);
                    // Scopes the merged answers still could not price are logged, and the view is
                    // told there is nothing to pay in both branches.
                    if (ListUtils.isEmpty(scopesWithoutCharges)) {
                        view.showNothingToPay();
                    } else {
                        Logging.e("QueryChapterPricePresenter", "逻辑错误, 返回的数量和请求的数量不一致");
                        view.showNothingToPay();
                    }
                }
            }
        }, new Consumer<Throwable>(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        PriceView view = getView();
                        if (view != null) {
                            view.showError("F");
                        }
                    }
        });
    }


    /*
     * 匹配分开来讲. 如果查询指定范围的动态价格， 就要和具体的章节数来比较吧
     * 但是如果查询的是在某个阈值之上的价格, 就要和收费的阈值比较
     * 成员变量useLatestPrice决定了选择的匹配策略
     */
    private List<BookChapterScope> matchPrices(List<ChaptersChargeInfo> prices,
                                               List<BookChapterScope> chapterScopes) {
        // Both strategies return the scopes left without a price; an empty or null price list
        // returns every scope.
        if (useLatestPrice) {
            return matchPricesByChapterCount(prices, chapterScopes);
        } else {
            return matchPricesByChargeThreshold(prices, chapterScopes);
        }
    }

    private List<BookChapterScope> matchPricesByChargeThreshold(List<ChaptersChargeInfo> prices,
                                                                List<BookChapterScope> chapterScopes) {
        List<BookChapterScope> scopesWithoutCharges = new ArrayList<>(chapterScopes.size());
        // 如果返回的是空数组,所有的范围的价格都是空的
        if (ListUtils.isEmpty(prices)) {
            scopesWithoutCharges.addAll(chapterScopes);
            return scopesWithoutCharges;
        }

        // 从小到大排序
        Collections.sort(prices, new Comparator<ChaptersChargeInfo>() {
            @Override
            public int compare(ChaptersChargeInfo o1, ChaptersChargeInfo o2) {
                return Integer.valueOf(o1.chargeChapters).compareTo(Integer.valueOf(o2.chargeChapters));
            }
        });

        int size = prices.size();
        for (BookChapterScope scope : chapterScopes) {
            // 从最大的阈值开始寻找价格信息
            for (int index = size - 1; index >= 0; index--) {
                ChaptersChargeInfo chargeInfo = prices.get(index);
                if (chargeInfo.chargeChapters <= scope.mChapterCount) {
                    scope.mPriceInfo = chargeInfo;
                    break;
                }
            }

            // The check is on mPriceInfo rather than on a match flag, so a scope that already
            // carried a price is not listed as unpriced.
            if (scope.mPriceInfo == null) {
                scopesWithoutCharges.add(scope);
            }
        }

        return scopesWithoutCharges;
    }

    private List<BookChapterScope> matchPricesByChapterCount(List<ChaptersChargeInfo> prices,
                                                             List<BookChapterScope> chapterScopes) {
        List<BookChapterScope> scopesWithoutCharges = new ArrayList<>(chapterScopes.size());
        // 如果返回的是空数组,所有的范围的价格都是空的
        if (ListUtils.isEmpty(prices)) {
            scopesWithoutCharges.addAll(chapterScopes);
            return scopesWithoutCharges;
        }

        for (BookChapterScope chapterScope : chapterScopes) {
            boolean matched = false;
            for (ChaptersChargeInfo priceInfo : prices) {
                // Only an exact count matches, and the first matching entry wins. An entry with
                // downChapters 20 prices a 20-chapter scope but not a 21-chapter one.
                if (priceInfo.downChapters == chapterScope.mChapterCount) {
                    chapterScope.mPriceInfo = priceInfo;
                    matched = true;
                    break;
                }
            }

            if (!matched) {
                scopesWithoutCharges.add(chapterScope);
            }
        }

        return scopesWithoutCharges;
    }

    /**
     * Callbacks arrive on the main thread, and only while getView() returns this view.
     */
    public interface PriceView {
        /**
         * 不需要再支付, 可能是因为所有范围都是非收费类型
         * 或者 是多个需要收费的范围, 查询出他们的动态价格
         */
        void showNothingToPay();

        /**
         * 对应的逻辑错误或者界面错误
         */
        void showError(String logTag);
    }
}
