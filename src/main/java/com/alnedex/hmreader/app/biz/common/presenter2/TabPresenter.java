/*
 * Loads the bottom tab list and hands it to the view captured at call time, then detaches itself
 * after the first result or error. A non-empty list kept from an earlier load in the same instance
 * is re-emitted without calling TabLoader.
 */
package com.alnedex.hmreader.app.biz.common.presenter2;

import android.annotation.SuppressLint;
import android.content.Context;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.common.domain.TabInfo;
import com.alnedex.hmreader.app.biz.common.remote.tab.TabLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

@SuppressLint("CheckResult")   //此注解禁用lint对未使用订阅返回值的报告
public class TabPresenter extends BasePresenter<TabPresenter.TabView> {

    public interface TabView {
        void onTabsLoaded(List<TabInfo> tabs);

        void onError(Throwable throwable);
    }

    private List<TabInfo> tabs;


    public void loadTabs(Context context) {
        // The view is read before subscribing, so the callbacks still reach it even though
        // detachView runs inside them.
        final TabView view = getView();
        Observable<List<TabInfo>> source = createTabSource(context);

        source.subscribe(new Consumer<List<TabInfo>>() {
            @Override
            public void accept(List<TabInfo> list) throws Exception {
                tabs = list;
                if (view != null) {
                    view.onTabsLoaded(list);
                }
                detachView();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logging.e("TabPresenter", "致命错误：加载tab出错");
                if (view != null) {
                    view.onError(throwable);
                }
                detachView();
            }
        });
    }


    /**
     *      获取底部tab数据，已有缓存时直接使用缓存
     * ******************************************/

    private Observable<List<TabInfo>> createTabSource(Context context) {
        // A null or empty cache falls through to TabLoader, with results delivered on the Android
        // main thread; a cached list is emitted synchronously on subscribe.
        if (ListUtils.isNotEmpty(tabs)) {
            return Observable.just(tabs);
        } else {
            return TabLoader.loadTabs(context).observeOn(AndroidSchedulers.mainThread());
        }
    }
}
