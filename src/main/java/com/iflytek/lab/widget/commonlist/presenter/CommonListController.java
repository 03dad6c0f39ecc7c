/*
 * Presenter that joins the items of several data sources into one list, in source order, and shows
 * it in an IList view. It keeps a flat list of wrappers, each pairing an item with its source's
 * id, so one source's slice can be swapped when that source changes or loads more.
 * setDataSourceProvider must be called before init, and init, handlePullDown and handlePullUp then
 * drive the cycle. The controller registers itself as the change listener of every attached
 * source. Load-more state follows the last source only, and every view update passes through the
 * provider's filter.
 */
package com.iflytek.lab.widget.commonlist.presenter;

import android.os.Bundle;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.ArrayUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.commonlist.callback.IDataFetchListener;
import com.iflytek.lab.widget.commonlist.model.AbsDataSource;
import com.iflytek.lab.widget.commonlist.model.AbsDataSourceProvider;
import com.iflytek.lab.widget.commonlist.utils.RequestComposer;
import com.iflytek.lab.widget.commonlist.view.IList;
import com.iflytek.lab.widget.recyclerview.ItemData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonListController implements AbsDataSource.IDataSourceChangedListener {
    private static final String TAG = "CommonListController";

    /**
     * Supplies the sources on init and pull-down and filters items before display; init throws
     * without it.
     */
    private AbsDataSourceProvider mDataSourceProvider;
    /**
     * Optional target view; every call on it is guarded by a null check.
     */
    private IList mList;
    /**
     * Items of all sources in source order, each tagged with its source id; inflateItemData
     * rebuilds it whole, and refreshDataSource patches one source's slice.
     */
    private List<ItemDataWrapper> mItemDataWrapperList = new ArrayList<>();
    /**
     * Sources currently attached and listened to, in the provider's order; the last one governs
     * load-more.
     */
    private List<AbsDataSource> mDataSourceList = new ArrayList<>();

    public void setDataSourceProvider(AbsDataSourceProvider dataSourceProvider) {
        this.mDataSourceProvider = dataSourceProvider;
    }

    public void setList(IList list) {
        this.mList = list;
    }

    public IList getList() {
        return mList;
    }

    /**
     * Builds the first display from the sources' current data without fetching anything.
     */
    public void init() {
        if (mDataSourceProvider == null) {
            throw new IllegalStateException("you must set a data source provider");
        }
        // Sources must be attached before their data is inflated, and the wrappers must exist
        // before flat reads them.
        refreshDataSources();
        inflateItemData();
        refreshLoadMoreState();
        if (getList() != null) {
            getList().showContent(flat(mItemDataWrapperList));
        }
    }

    //业务层给出数据源
    private void refreshDataSources() {
        // Old sources are detached first so their change notices stop reaching this controller; a
        // source the provider returns again is attached again below.
        if (!ArrayUtils.isEmpty(mDataSourceList)) {
            //遍历原来老的DataSouce列表，目的是把原来监听的东西都需要全部去掉
            for (AbsDataSource dataSource : mDataSourceList) {
                // 解除监听，防止内存泄漏
                dataSource.setDataSourceChangedListener(null);
                dataSource.onDetach();
            }
        }
        mDataSourceList.clear();
        // 业务方给出数据源
        List<AbsDataSource> dataSources = mDataSourceProvider.getDataSources();
        // A null or empty provider result leaves no sources, so later inflation yields an empty
        // list.
        if (!ArrayUtils.isEmpty(dataSources)) {
            for (AbsDataSource dataSource : dataSources) {
                dataSource.onAttach();
                //通过这个回调方法，观察者模式建立
                dataSource.setDataSourceChangedListener(this);
                mDataSourceList.add(dataSource);
            }
        }
    }

    //更新加载更多的状态，以最后一个数据源为准
    private void refreshLoadMoreState() {
        // With no sources, load-more stays off and hasMore stays true.
        boolean canLoadMore = false;
        boolean hasMore = true;
        //有数据源
        if (!mDataSourceList.isEmpty()) {
            AbsDataSource lastDataSource = mDataSourceList.get(mDataSourceList.size() - 1);
            // Load-more is enabled only when the last source allows it and already holds items; a
            // last source with canLoadMore true but no data gives false.
            canLoadMore = lastDataSource.canLoadMore() && !ArrayUtils.isEmpty(lastDataSource.getData());
            hasMore = lastDataSource.hasMoreData();
        }
        if (getList() != null) {
            getList().setLoadMoreEnable(canLoadMore);
            getList().setHasMore(hasMore);
        }
    }

    //组装数据
    private void inflateItemData() {
        //老的数据清掉
        mItemDataWrapperList.clear();
        //遍历数据源
        for (AbsDataSource dataSource : mDataSourceList) {
            //数据源里面取出来的数据，需要包装上数据源id
            List<ItemData> items = dataSource.getData();
            // Sources with null or empty data add nothing; order follows mDataSourceList, so all
            // of the first source's items come before the second's.
            if (!ArrayUtils.isEmpty(items)) {
                for (ItemData item : items) {
                    ItemDataWrapper wrapper = new ItemDataWrapper();
                    wrapper.mItemData = item;
                    wrapper.mDataSourceId = dataSource.getId();
                    mItemDataWrapperList.add(wrapper);
                }
            }
        }
    }

    /**
     * Counts items before the provider's filter, so it can differ from what the view shows.
     */
    public int getContentSize() {
        return mItemDataWrapperList.size();
    }

    @Override
    // 数据源更新了
    public void onDataSourceChanged(AbsDataSource dataSource) {
        // contains compares by id, so a notice from a source whose id matches no attached source
        // is ignored.
        if (dataSource == null) {
            return;
        }
        //判断数据源是不是被监听了，如果是的话
        if (mDataSourceList.contains(dataSource)) {
            //找到这段数据并替换
            refreshDataSource(dataSource);
        }
    }

    /**
     * Unwraps items in order, then applies the provider's filter; a null filter result becomes an
     * empty list so the view never receives null.
     */
    private List<ItemData> flat(List<ItemDataWrapper> wrappers) {
        //组装一个ItemData列表
        List<ItemData> itemDataList = new ArrayList<>();
        if (!ArrayUtils.isEmpty(wrappers)) {
            for (ItemDataWrapper wrapper : wrappers) {
                itemDataList.add(wrapper.mItemData);
            }
        }
        //自定义过滤这一段数据那一些不需要显示的数据将列表过滤输出我们能够显示的界面
        List<ItemData> result = mDataSourceProvider.filter(itemDataList);
        return result != null ? result : new ArrayList<ItemData>();
    }

    /**
     * Loads more for the last source only and does nothing when there are no sources; canLoadMore
     * is not checked here.
     */
    public void handlePullUp() {
        //有数据源
        if (!mDataSourceList.isEmpty()) {
            //获取最后一个，加载更多
            AbsDataSource lastDataSource = mDataSourceList.get(mDataSourceList.size() - 1);
            //false 表示不是刷新，IDataFetchListener 观察获取成功或失败
            lastDataSource.fetchData(false, new IDataFetchListener() {
                @Override
                public void onDataFetchSuccess(final AbsDataSource dataSource, final Bundle bundle) {
                    // The fetch may report on any thread, so the splice and the view updates are
                    // posted to the UI thread.
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Re-reads the source's whole getData list into its slice rather than
                            // appending only the new page.
                            refreshDataSource(dataSource);
                            if (getList() != null) {
                                // Only hasMore is updated; the load-more enable flag keeps its
                                // previous value.
                                getList().setHasMore(dataSource.hasMoreData());
                                getList().stopLoadMore(true, bundle);
                            }
                        }
                    });
                }

                @Override
                public void onDataFetchFail(AbsDataSource dataSource, final Bundle bundle) {
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getList() != null) {
                                getList().stopLoadMore(false, bundle);
                            }
                        }
                    });
                }
            });
        }
    }

    //分割出来的一小段数据替换掉
    private void refreshDataSource(AbsDataSource dataSource) {
        if (dataSource != null) {
            // startIndex begins at -1 and counts wrappers before this source's first one, and the
            // increment after the loop turns it into the insert position. For [A,A,B,B,C]
            // refreshing B, the two A wrappers bring it to 1, B sets the flag, so it ends at 1,
            // becomes 2, and the new B items go between A and C.
            int startIndex = -1;
            // Set on the first matching wrapper and never reset, so wrappers of later sources are
            // not counted. If the source has no wrappers yet, every wrapper is counted and its
            // items go at the end.
            boolean isLastDataSource = false;
            //遍历列表
            Iterator<ItemDataWrapper> iterator = mItemDataWrapperList.iterator();
            while (iterator.hasNext()) {
                ItemDataWrapper wrapper = iterator.next();
                //属于该数据源的条目删除
                if (wrapper.mDataSourceId.equals(dataSource.getId())) {
                    isLastDataSource = true;
                    iterator.remove();
                }
                //统计该数据源之前的条目数
                if (!isLastDataSource) {
                    startIndex += 1;
                }
            }
            startIndex++;
            List<ItemData> items = dataSource.getData();
            // If the source now has no items, its slice is only removed.
            if (!ArrayUtils.isEmpty(items)) {
                //组装一个List
                List<ItemDataWrapper> wrappers = new ArrayList<>();
                for (ItemData item : items) {
                    ItemDataWrapper wrapper = new ItemDataWrapper();
                    wrapper.mItemData = item;
                    wrapper.mDataSourceId = dataSource.getId();
                    wrappers.add(wrapper);
                }
                mItemDataWrapperList.addAll(startIndex, wrappers);
            }
            // The whole filtered list is sent again, not just the changed slice.
            if (getList() != null) {
                //调用展示
                getList().showContent(flat(mItemDataWrapperList));
            }
        }
    }

    /**
     * Re-reads the sources from the provider, then refetches all of them; with no sources it
     * clears the display and ends the refresh as a success right away.
     */
    public void handlePullDown() {
        refreshDataSources();
        if (!ArrayUtils.isEmpty(mDataSourceList)) {
            refreshData();
        } else {
            mItemDataWrapperList.clear();
            refreshLoadMoreState();
            if (getList() != null) {
                getList().showContent(flat(mItemDataWrapperList));
                // No fetch ran, so there is no bundle to pass.
                getList().stopRefresh(true, null);
            }
        }
    }

    /**
     * Fetches every source with refresh set and relies on RequestComposer to call the finish
     * listener once all requests have ended; the list is then rebuilt once.
     */
    private void refreshData() {
        final RequestComposer composer = new RequestComposer();
        //有多少个数据源就有多少个请求
        composer.setRequestCount(mDataSourceList.size());
        // Ends as the last source; only that source's fetch bundle is passed to stopRefresh.
        AbsDataSource lastDataSource = null;
        for (AbsDataSource dataSource : mDataSourceList) {
            composer.addTarget(dataSource);
            lastDataSource = dataSource;
        }
        // One-element array so the anonymous listeners can store the bundle; it stays null until
        // the last source reports.
        final Bundle[] lastBundle = {null};
        composer.setRequestsFinishListener(new RequestComposer.OnRequestsFinishListener() {
            @Override
            //所有请求都结束了
            public void onRequestsFinish() {
                List<?> successList = composer.getSuccessTargetList();
                List<?> failList = composer.getFailTargetList();
                List<?> timeoutList = composer.getTimeoutTargetList();
                Logging.d(TAG, "onRequestsFinish() successCount = " + successList.size()
                        + ", failCount = " + failList.size()
                        + ", timeoutCount = " + timeoutList.size());

                // Every source's current data is inflated, failed or timed-out ones included,
                // since timeouts and failures are only logged here.
                inflateItemData();
                refreshLoadMoreState();
                // With one source, success needs that fetch to succeed and the filtered result to
                // be non-empty, so a successful fetch whose items are all filtered out ends as a
                // failure. With several, any non-empty filtered result counts as success even if
                // some fetches failed.
                if (getList() != null) {
                    //数据展示 flat 过滤后的数据
                    List<ItemData> result = flat(mItemDataWrapperList);
                    // 展示数据
                    getList().showContent(result);
                    //如果只有一个数据源的话
                    if (mDataSourceList.size() == 1) {
                        // 如果数据源只有一个，则看数据请求是否成功
                        // 请求成功且过滤后的数据不为空才算成功
                        getList().stopRefresh(successList.size() == 1 && !ArrayUtils.isEmpty(result),
                                lastBundle[0]);
                        // Returns so the multi-source call below does not end the refresh a second
                        // time.
                        return;
                    }
                    //如果有多个数据源的话，面临的是数据源.整体成功可能是其中之一成功
                    getList().stopRefresh(!ArrayUtils.isEmpty(result), lastBundle[0]);
                    return;
                }
            }
        });
        // The composer is set up and started before the first fetchData call, so even callbacks
        // made from within fetchData reach a started composer.
        composer.start();

        final AbsDataSource finalLastDataSource = lastDataSource;
        for (AbsDataSource dataSource : mDataSourceList) {
            dataSource.fetchData(true, new IDataFetchListener() {
                @Override
                public void onDataFetchSuccess(AbsDataSource ds, Bundle bundle) {
                    //表示它是最后一个
                    if (ds == finalLastDataSource) {
                        lastBundle[0] = bundle;
                    }
                    //通知请求组合器
                    composer.notifySuccess(ds);
                }

                @Override
                public void onDataFetchFail(AbsDataSource ds, Bundle bundle) {
                    if (ds == finalLastDataSource) {
                        lastBundle[0] = bundle;
                    }
                    composer.notifyFail(ds);
                }
            });
        }
    }

    /**
     * Only calls onDetach; the listeners set on the sources and both stored lists are left as they
     * are.
     */
    public void destroy() {
        for (AbsDataSource dataSource : mDataSourceList) {
            //调用DataSource 释放方法
            dataSource.onDetach();
        }
    }

    /**
     * Pairs an item with its source's id so that source's slice can be found in the flat list.
     */
    private static class ItemDataWrapper {
        protected ItemData mItemData;
        protected String mDataSourceId;
    }
}
