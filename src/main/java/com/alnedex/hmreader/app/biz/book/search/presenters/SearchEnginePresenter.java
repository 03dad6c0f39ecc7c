/*
 * Turns a keyword into a search-engine URL for the view. searchWithEngine ignores a blank keyword
 * and shows the offline state with no network. Otherwise it gets the engine list, stores it in a
 * static cache and resolves the selected engine. resolveEngine builds the URL with the keyword and
 * the extra keywords from the app config, then hands it to the view. Once the cache holds a list,
 * later searches skip the load.
 */
package com.alnedex.hmreader.app.biz.book.search.presenters;


import io.reactivex.Observable;
import android.content.Context;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.data.repository.SearchEngines;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SearchEnginePresenter extends BasePresenter<SearchEnginePresenter.SearchEngineView> {

    /**
     * Volatile and static, so all instances share one list. It is overwritten with each delivered
     * result's data, and while it is null the next search reloads.
     */
    private static volatile List<SearchEngine> cachedEngines = null;

    /**
     * A cached list is emitted immediately on the subscribing thread. Otherwise the load runs on
     * the io scheduler and is observed on the main thread.
     */
    private static Observable<DTO<List<SearchEngine>>> fetchEngines() {
        List<SearchEngine> cached = cachedEngines;
        if (cached != null) {
            Observable<DTO<List<SearchEngine>>> obs = Observable.just(DTO.success(cached));
            return obs;
        } else {
            Observable<DTO<List<SearchEngine>>> obs = SearchEngines.loadEngines()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            return obs;
        }
    }

    /**
     * resolveEngine receives id as its scene value, and this method's scene argument is not passed
     * on.
     */
    public void searchWithEngine(final String key, final int id, final int scene) {
        if (StringUtils.isBlank(key)) {
            return;
        }
        final SearchEngineView view = getView();
        Context context = HMApp.getApp();
        if (!IflyHelper.isConnectNetwork(context)) {
            if (view != null) {
                view.showOffline();
            }
        } else {
            fetchEngines()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DTO<List<SearchEngine>>>() {
                        @Override
                        public void accept(DTO<List<SearchEngine>> listDTO) throws Exception {
                            // Stored before resolving, even when the view has gone, so the next
                            // search can use the cache.
                            cachedEngines = listDTO.data;
                            resolveEngine(listDTO, key, id);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            SearchEngineView view = getView();
                            if (view != null) {
                                view.showOffline();
                            }
                        }
                    });
        }
    }

    /**
     * Returns null when the view is gone, the result failed or was empty, or no engine is
     * selected. The view gets a URL only when an engine is found.
     */
    private SearchEngine resolveEngine(DTO<List<SearchEngine>> listDTO, String key, int scene) {
        SearchEngineView view = getView();
        if (view == null) {
            return null;
        }
        SearchEngine engine = null;
        if (listDTO.success() && ListUtils.isNotEmpty(listDTO.data)) {
            engine = com.alnedex.hmreader.app.biz.book.search.presenter.SearchEnginePresenter.pickSelectedEngine(listDTO.data);
            if (engine != null) {
                ConfigInfo configInfo = AppConfigHelper.getConfigInfo();
                // params stays null when no app config is available.
                String[] params = configInfo == null ? null : ConfigInfo.ConfigExtra.getKeywords(configInfo.mConfigExtra);
                String url;
                // Engines flagged by isBaidu get an extra "from" parameter. scene 1 selects the
                // first fixed value, and any other scene selects the second.
                if (engine.isBaidu()) {
                    url = engine.buildEx(key, params, "from", scene == 1 ? "1022371b" : "1022371a");
                } else {
                    url = engine.build(key, params);
                }
                view.showSearchUrl(url, engine);
            }
        }
        return engine;
    }

    public interface SearchEngineView {
        void showOffline();

        void showSearchUrl(String url, SearchEngine engine);
    }
}
