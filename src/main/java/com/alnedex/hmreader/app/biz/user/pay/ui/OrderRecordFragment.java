/*
 * Shows a pull-to-refresh, auto-loading list of order records of one type. The records are fetched
 * page by page through OrderListPresenter, which reports back through the load-list callbacks
 * implemented here. The type comes from the creation arguments, and pageIndex, the next page to
 * request, is shared state between the refresh, load-more and success callbacks. A first-page
 * success replaces the records and rebuilds the adapter; a load-more success appends to the same
 * list and only notifies the adapter. A short first page, or a no-more-data call, marks the list
 * fully loaded so no further pages are requested.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.ILoadMoreListView;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.biz.user.domain.ConsumeInfo;
import com.alnedex.hmreader.app.biz.user.pay.purchase.OrderListPresenter;

import java.util.ArrayList;
import java.util.List;

public class OrderRecordFragment extends HMBaseFragment implements ILoadMoreListView<ConsumeInfo> {

    /**
     * Number of items asked for per request, and the threshold for deciding whether the first page
     * was also the last.
     */
    private static int PAGE_SIZE = 10;
    private ArrayList<ConsumeInfo> records;
    private ConsumeRecordAdapter adapter;
    private OrderListPresenter presenter;
    /**
     * Next page number to request, starting at 1; it advances only after a successful load.
     */
    private int pageIndex = 1;
    private int orderType;
    private SwipeRefreshLayout refreshLayout;
    private AutoLoadMoreListView listView;

    /**
     * The argument key written here is the one onCreate reads back, so the two must stay in step.
     */
    public static OrderRecordFragment newInstance(int rechargeType) {
        OrderRecordFragment fragment = new OrderRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key.order.type", rechargeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is expected to be non-null, which holds when the fragment is built through
        // newInstance.
        orderType = bundle.getInt("key.order.type");
        Logging.d("OrderRecordFragment", "onCreate: orderType=" + orderType + "; bundle=" + bundle.toString());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume_record, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        listView = (AutoLoadMoreListView) view.findViewById(R.id.record_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The loading view is shown only when a network connection exists; without one it is
        // hidden, but the request is still made.
        if (IflyHelper.isConnectNetwork(getActivity())) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
        // Resetting to 1 before the first request makes a recreated view start again from the
        // first page.
        pageIndex = 1;
        presenter = new OrderListPresenter(this);
        presenter.loadOrders(pageIndex, PAGE_SIZE,orderType);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging at page 1 and clears the fully-loaded flag so that
                // scrolling can load more again.
                pageIndex = 1;
                listView.setIsLoadAll(false);
                presenter.loadOrders(pageIndex,PAGE_SIZE,orderType);
            }
        });
        listView.setOnLoadingMoreListener(new AutoLoadMoreListView.OnLoadingMoreListener() {
            @Override
            public void onLoading() {
                presenter.loadOrders(pageIndex,PAGE_SIZE,orderType);
            }
        });
    }

    /**
     * Does nothing until there are records and a list view. The adapter wraps the records list
     * object itself, so later appends only need a notify.
     */
    public void refreshAdapter() {
        if (records == null || records.size() == 0 || listView == null) {
            return;
        }
        if (adapter == null) {
            adapter = new ConsumeRecordAdapter(getContext(), records);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public int getPageStart() {
        return pageIndex;
    }

    @Override
    public int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    public void onLoadingFirstPageStart() {

    }

    @Override
    public void onLoadFirstPageEmpty() {

    }

    @Override
    public void onLoadFirstPageSuccess(List<ConsumeInfo> newItems) {
        if(!ListUtils.isEmpty(newItems)) {
            records = new ArrayList<>(newItems);
            // Dropping the adapter makes refreshAdapter bind a new one to the replaced list
            // object.
            adapter = null;
            refreshAdapter();
            // With a page size of 10, a first page of 7 items marks the list fully loaded, while a
            // first page of 10 moves pageIndex from 1 to 2.
            if (records.size() < PAGE_SIZE) {
                if(listView != null){
                    listView.setIsLoadAll(true);
                }
            } else {
                pageIndex++;
            }
        }
    }

    @Override
    public void onLoadFirstPageFailed(IflyException e) {

    }

    @Override
    public void onLoadingFirstPageEnd() {
        hideLoadingView();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // The empty view appears only when no records are held after the first load, whether
            // that load failed or came back empty.
            if ((records == null || records.size() == 0)) {
                showEmptyView(R.drawable.no_consume_record, R.string.no_consume_record);
            }
        }
    }

    @Override
    public void onLoadMoreStart() {

    }

    @Override
    public void onLoadMoreSuccess(List<ConsumeInfo> newItems) {
        // New items are appended only if a first page has already filled records; pageIndex
        // advances even when nothing is appended.
        if(ListUtils.isNotEmpty(records) && ListUtils.isNotEmpty(newItems)) {
            records.addAll(newItems);
        }
        refreshAdapter();
        pageIndex++;
    }

    @Override
    public void onLoadMoreFailed(IflyException e) {

    }

    @Override
    public void onLoadMoreEnd() {
        if(listView != null){
            listView.setLoadingMore(false);
        }
    }

    /**
     * Called when the presenter finds no further pages; it stops the list from triggering more
     * automatic loads.
     */
    @Override
    public void onNoMoreData() {
        if(listView != null){
            listView.setIsLoadAll(true);
        }
    }
}
