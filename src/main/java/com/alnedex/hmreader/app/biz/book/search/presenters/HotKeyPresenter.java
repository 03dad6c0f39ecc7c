/*
 * Loads hot search keywords for the view. The first non-empty result is kept in a static field
 * shared by every instance, so later loads answer at once without a request. An empty or null
 * result is still shown but not cached, so the next call fetches again. A request error shows
 * null. clearCache forces the next load to fetch.
 */
package com.alnedex.hmreader.app.biz.book.search.presenters;


import io.reactivex.schedulers.Schedulers;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.biz.book.bean.HotKeyInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.SearchApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class HotKeyPresenter extends BasePresenter<HotKeyPresenter.HotKeyView> {

    /**
     * Static, so it outlives presenter instances. It is only ever assigned a non-empty list.
     */
    private static List<HotKeyInfo> cachedHotKeys = null;

    public static final void clearCache() {
        cachedHotKeys = null;
    }

    public void loadHotKeys() {
        if (cachedHotKeys != null) {
            HotKeyView view = getView();
            if (view != null) {
                view.showHotKeys(cachedHotKeys);
            }
        } else {
            // The subscription is not kept, so the request cannot be cancelled. Results are
            // handled on the main thread, and a missing view drops them without caching.
            SearchApi.fetchHotWords(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResultDto<List<HotKeyInfo>>>() {
                        @Override
                        public void accept(ResultDto<List<HotKeyInfo>> hotKeyInfoResultDto) throws Exception {
                            HotKeyView view = getView();
                            if (view != null) {
                                // The empty branch deliberately leaves the cache unset, while the
                                // view below still gets the empty data.
                                if (ListUtils.isEmpty(hotKeyInfoResultDto.data)) {
                                } else {
                                    cachedHotKeys = hotKeyInfoResultDto.data;
                                }
                                view.showHotKeys(hotKeyInfoResultDto.data);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            HotKeyView view = getView();
                            if (view != null) {
                                view.showHotKeys(null);
                            }
                        }
                    });
        }
    }

    public interface HotKeyView {

        void showHotKeys(List<HotKeyInfo> hotKeys);
    }
}
