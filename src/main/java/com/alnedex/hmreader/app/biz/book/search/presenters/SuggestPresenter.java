/*
 * Loads autocomplete suggestions for a keyword, with an in-memory cache keyed by the exact
 * keyword. Blank input sends null to the view, and a cache hit is shown at once. A miss fetches
 * from SearchApi, caches only a non-empty result and shows whatever came back. A request error
 * shows an empty list.
 */
package com.alnedex.hmreader.app.biz.book.search.presenters;


import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.bean.SuggestInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.SearchApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class SuggestPresenter extends BasePresenter<SuggestPresenter.SuggestView> {

    /**
     * Belongs to one presenter instance, is never cleared here and has no size limit. Keys are
     * compared exactly, so "abc" and "abc " are separate entries.
     */
    private Map<String, List<SuggestInfo>> suggestCache = new HashMap<>();

    /**
     * The returned Disposable is dropped, which the annotation silences. Each response is shown
     * whenever it arrives and cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    public void loadSuggestions(final String key) {
        if (StringUtils.isBlank(key)) {
            SuggestView view = getView();
            if (view != null) {
                view.showSuggestions(null);
            }
        } else {
            List<SuggestInfo> cache = suggestCache.get(key);
            if (cache != null) {
                SuggestView view = getView();
                if (view != null) {
                    view.showSuggestions(cache);
                    Logging.d("SuggestionPresenter", "命中缓存");
                }
            } else {
                SearchApi.fetchSuggestions(key, null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ResultDto<List<SuggestInfo>>>() {
                            @Override
                            public void accept(ResultDto<List<SuggestInfo>> listResultDto) throws Exception {
                                SuggestView view = getView();
                                if (view != null) {
                                    // Empty or null results are not cached, so the same key is
                                    // fetched again next time.
                                    if (ListUtils.isNotEmpty(listResultDto.data)) {
                                        Logging.d("SuggestionPresenter", "更新缓存");
                                        suggestCache.put(key, listResultDto.data);
                                    }
                                    view.showSuggestions(listResultDto.data);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                SuggestView view = getView();
                                if (view != null) {
                                    // An error shows an empty list, while blank input shows null.
                                    view.showSuggestions(new ArrayList<SuggestInfo>());
                                }
                            }
                        });
            }
        }
    }

    public interface SuggestView {
        void showSuggestions(List<SuggestInfo> items);
    }
}
