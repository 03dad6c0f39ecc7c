/*
 * Runs a paged book search and feeds the view a mixed list of TypeObject entries: type 0 is a
 * book, 1 a category block and 2 a tag block. search cancels any earlier request, shows loading
 * and checks connectivity. It then picks the merged path, which zips books with category and label
 * results, or the plain books path. Each outcome ends with hideLoading followed by either
 * showNetworkError or showResults. hasNext is true when more than limit items came back.
 */
package com.alnedex.hmreader.app.biz.book.search.presenters;



import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.TypeObject;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.SearchRepository;
import com.alnedex.hmreader.app.biz.book.search.bean.SearchCatagoryAndLabel;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

public class SearchBookPresenter extends BasePresenter<SearchBookPresenter.SearchBookView> {

    /**
     * Holds the in-flight request. It is disposed at the start of every search so a late response
     * for an older query never reaches the view.
     */
    private Disposable disposable;

    public void search(String key, int category, int order, String scene, int lable, int page, final int limit) {
        RxUtils.dispose(disposable);
        disposable = null;
        Logging.d("SearchBookPresenter", "正在搜索 [" + key + "] 第" + page + "页");
        SearchBookView view = getView();
        if (view != null) {
            view.showLoading(page);
        }
        Context context = HMApp.getApp();
        if (!IflyHelper.isConnectNetwork(context)) {
            if (view != null) {
                view.hideLoading(page);
                view.showNetworkError(page);
            }
            return;
        }
        // Example: page 1 with a 2-character key takes the merged path. Page 1 with an
        // 11-character key, or any page 2, searches books only.
        if (page == 1 && StringUtils.length(key) <= 10) {
            searchMerged(key, category, order, scene, lable, page, limit);
        } else {
            searchBooks(key, category, order, scene, lable, page, limit);
        }
    }

    private void searchMerged(final String key, int category, int order,
                              final String scene, int lable, final int page, final int limit) {
        Observable<ResultDto<List<Book>>> bookObs = SearchRepository.searchBooks(key, category, order, scene, lable, page, limit, null);
        Observable<ResultDto<SearchCatagoryAndLabel>> labelObs = SearchRepository.searchCatagoryAndLabel(key);
        // zip emits only once both requests have produced a value. An error from either one goes
        // to the error consumer below.
        disposable = Observable.zip(bookObs, labelObs, new BiFunction<ResultDto<List<Book>>, ResultDto<SearchCatagoryAndLabel>, DTO<List<TypeObject>>>() {
            @Override
            public DTO<List<TypeObject>> apply(ResultDto<List<Book>> listResultDto, ResultDto<SearchCatagoryAndLabel> searchCatagoryAndLabelDTO) throws Exception {
                return mergeResults(listResultDto, searchCatagoryAndLabelDTO);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<TypeObject>>>() {
                    @Override
                    public void accept(DTO<List<TypeObject>> objects) throws Exception {
                        SearchBookView view = getView();
                        if (view != null) {
                            view.hideLoading(page);
                            if (objects.success()) {
                                // In the merged list, the category and tag entries count toward
                                // the size. Example: with limit 20, 19 books plus a category plus
                                // a tag make 21, so hasNext is true.
                                boolean hasNext = ListUtils.size(objects.data) > limit;
                                view.showResults(objects.data, hasNext, page, key, true);
                            } else {
                                // mergeResults fails with code 1 or 13. Whichever of these DTO
                                // reports as a network error shows the network message, and the
                                // other shows an empty, unsuccessful result.
                                if (objects.isNetworkError()) {
                                    view.showNetworkError(page);
                                } else {
                                    view.showResults(null, false, page, key, false);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SearchBookView view = getView();
                        if (view != null) {
                            view.hideLoading(page);
                            view.showResults(null, false, page, key, false);
                        }
                    }
                });
    }

    private void searchBooks(final String key, int category, int order, String scene, int lable, final int page, final int limit) {
        disposable = SearchRepository.searchBooks(key, category, order, scene, lable, page, limit, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<List<Book>>>() {
                    @Override
                    public void accept(ResultDto<List<Book>> listResultDto) throws Exception {
                        SearchBookView view = getView();
                        if (view != null) {
                            view.hideLoading(page);
                            if (listResultDto.success()) {
                                boolean hasNext = ListUtils.size(listResultDto.data) > limit;
                                view.showResults(toTypeObjects(listResultDto.data), hasNext, page, key, listResultDto.success());
                            } else {
                                //联网失败时展示联网失败提示
                                if (listResultDto.isNetworkError()) {
                                    view.showNetworkError(page);
                                } else {
                                    // For a non-network failure, whatever data arrived is still
                                    // converted and passed on with success false.
                                    view.showResults(toTypeObjects(listResultDto.data), ListUtils.size(listResultDto.data) > limit, page, key, listResultDto.success());
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SearchBookView view = getView();
                        if (view != null) {
                            view.hideLoading(page);
                            view.showResults(null, false, page, key, false);
                        }
                    }
                });
    }

    public interface SearchBookView {
        void showLoading(int page);

        void hideLoading(int page);

        void showNetworkError(int page);

        void showResults(List<TypeObject> items, boolean hasNext, int page, String keyword, boolean success);
    }

    /**
     * A null or empty list becomes an empty list. Each book becomes a type 0 entry, in the
     * original order.
     */
    private final static List<TypeObject> toTypeObjects(List<Book> result) {
        List<TypeObject> items;
        if (ListUtils.isEmpty(result)) {
            items = new ArrayList<>();
        } else {
            int size = result.size();
            items = new ArrayList<>(size);
            for (Book book : result) {
                TypeObject typeObject = new TypeObject(0, book);
                items.add(typeObject);
            }
        }
        return items;
    }

    /**
     * Builds the first-page list in the order category block, tag block, then books. Either block
     * is included only when it has books of its own.
     */
    private final static DTO<List<TypeObject>> mergeResults(ResultDto<List<Book>> resultBook, DTO<SearchCatagoryAndLabel> resultLables) {
        DTO<List<TypeObject>> dto;
        List<Book> books = resultBook.data;
        SearchCatagoryAndLabel lables = resultLables.data;

        boolean hasLabels = lables != null && lables.category != null && ListUtils.isNotEmpty(lables.category.books);
        boolean hasTags = lables != null && lables.tag != null && ListUtils.isNotEmpty(lables.tag.books);

        // With no category or tag block, the result is a plain book list. It fails only when the
        // book list is empty too.
        if (!hasLabels && !hasTags) {
            //返回普通书籍列表
            if (ListUtils.isNotEmpty(books)) {
                List<TypeObject> items = new ArrayList<>(books.size());
                for (Book book : books) {
                    TypeObject typeObject = new TypeObject(0, book);
                    items.add(typeObject);
                }
                dto = DTO.success(items);
            } else {
                // Code 13 is used when neither request reported a network error, and code 1
                // otherwise.
                if (!resultBook.isNetworkError() && !resultLables.isNetworkError()) {
                    dto = DTO.error(13);
                } else {
                    dto = DTO.error(1);
                }
            }
        } else {
            //返回分类、标签和书列表
            int size = ListUtils.size(books) + 2;
            List<TypeObject> items = new ArrayList<>(size);
            if (hasLabels) {
                items.add(new TypeObject(1, lables.category));
            }
            if (hasTags) {
                items.add(new TypeObject(2, lables.tag));
            }
            // A null book list is allowed here, since the category or tag block alone still makes
            // a successful result.
            if (books != null) {
                for (Book book : books) {
                    TypeObject typeObject = new TypeObject(0, book);
                    items.add(typeObject);
                }
            }
            dto = DTO.success(items);
        }
        return dto;
    }
}
