/*
 * Loads the list of search engines and tells the view which one is selected. loadEngines fetches
 * the engines on an IO thread and delivers them on the main thread. It falls back to built-in
 * defaults when the list is empty or loading fails, and it picks the engine whose id matches the
 * stored preference, or else the first one. saveSelectedEngine writes that preference, and later
 * picks read it back.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import android.text.TextUtils;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.data.repository.SearchEngines;
import com.alnedex.hmreader.app.biz.config.PreferenceConfig;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SearchEnginePresenter extends BasePresenter<SearchEnginePresenter.SearchEngineView> {

    public void loadEngines() {
        fetchEngines().subscribe(new Consumer<DTO<List<SearchEngine>>>() {
            @Override
            public void accept(final DTO<List<SearchEngine>> dto) throws Exception {
                onEnginesLoaded(dto);
            }

            public void onEnginesLoaded(final DTO<List<SearchEngine>> dto) throws Exception {
                // The view may have detached before the result arrived; in that case nothing is
                // shown.
                SearchEngineView searchEngineView = getView();
                if (null != searchEngineView) {
                    if (ListUtils.isEmpty(dto.data)) {
                        // An empty or missing list is replaced in place by the defaults, so the
                        // view gets an empty list only if the defaults are empty too.
                        dto.data = SearchEngines.defaultEngines();
                    }
                    String defaultEngineId = PreferenceConfig.getDefaultSearchEngine();
                    // Preselects through pickSelectedEngine so that an unmatched stored id still
                    // falls back to the first engine. For example, with engines a and b, a stored
                    // id of z yields a, a stored b yields b, and no stored id yields a.
                    SearchEngine selectedEngine = pickSelectedEngine(dto.data);
                    if (ListUtils.isNotEmpty(dto.data)) {
                        if (StringUtils.isNotBlank(defaultEngineId)) {
                            for (SearchEngine searchEngine : dto.data) {
                                if (TextUtils.equals(defaultEngineId, searchEngine.id)) {
                                    selectedEngine = searchEngine;
                                    break;
                                }
                            }
                        } else {
                            selectedEngine = dto.data.get(0);
                        }
                    }
                    searchEngineView.showEngines(dto.data, selectedEngine);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable throwable) throws Exception {
                onLoadError(throwable);
            }

            public void onLoadError(final Throwable throwable) throws Exception {
                SearchEngineView searchEngineView = getView();
                if (null != searchEngineView) {
                    // On error the view still receives the defaults with their selection instead
                    // of an empty list.
                    List<SearchEngine> defaultEngines = SearchEngines.defaultEngines();
                    searchEngineView.showEngines(defaultEngines, pickSelectedEngine(defaultEngines));
                }
            }
        });
    }

    /**
     * 获取选中的搜索引擎
     * @param defaultEngines
     * @return
     */
    public static SearchEngine pickSelectedEngine(List<SearchEngine> defaultEngines) {
        String defaultEngineId = PreferenceConfig.getDefaultSearchEngine();
        SearchEngine selectedEngine = null;
        // Returns null for a null or empty list; otherwise it returns the id match or the first
        // entry.
        if (ListUtils.isNotEmpty(defaultEngines)) {
            if (StringUtils.isNotBlank(defaultEngineId)) {
                for (SearchEngine searchEngine : defaultEngines) {
                    if (TextUtils.equals(defaultEngineId, searchEngine.id)) {
                        return searchEngine;
                    }
                }
            }
            selectedEngine = defaultEngines.get(0);
        }
        return selectedEngine;
    }

    /**
     * 加载搜索引擎
     * @return
     */
    private static Observable<DTO<List<SearchEngine>>> fetchEngines() {
        // Loading runs on the IO scheduler, and callbacks come back on the Android main thread,
        // where the view is touched.
        return SearchEngines.loadEngines().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static void saveSelectedEngine(SearchEngine selectedEngine) {
        // A null engine leaves the stored preference unchanged.
        if (null != selectedEngine) {
            PreferenceConfig.setDefaultSearchEngine(selectedEngine.id);
        }
    }

    public interface SearchEngineView {
        void showEngines(List<SearchEngine> searchEngines, SearchEngine selectedEngine);
    }

}
