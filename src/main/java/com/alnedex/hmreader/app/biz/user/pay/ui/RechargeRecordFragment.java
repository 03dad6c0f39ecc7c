/*
 * Shows a pull-to-refresh, auto-loading list of recharge records of one type, paged through
 * RechargeListPresenter and its load-list callbacks. newInstance builds the
 * RechargeRecordFragmentInjected subclass. That subclass reads the record type, finds the list and
 * refresh views, and then calls loadRecords, which needs those views already set. PAGE_START is
 * the next page to request; it is static, so its value belongs to the class rather than to one
 * fragment. First-page and load-more results follow a replace-then-append pattern, and a short
 * first page marks the list fully loaded.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.ILoadMoreListView;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.biz.user.domain.RechargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.purchase.RechargeListPresenter;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @see {@link RechargeRecordFragmentInjected}  build by AA
 */
public class RechargeRecordFragment extends HMBaseFragment implements ILoadMoreListView<RechargeInfo> {

    /**
     * Reset to 1 on each load and refresh, and advanced after each full first page or load-more
     * success.
     */
    private static int PAGE_START = 1;
    private static int PAGE_SIZE = 10;
    /**
     * Package-visible so the subclass can assign the type and the views directly.
     */
    ArrayList<RechargeInfo> records;
    RechargeRecordAdapter adapter;
    RechargeListPresenter presenter;
    int recordType;
    SwipeRefreshLayout refreshLayout;
    AutoLoadMoreListView listView;

    /**
     * Returns the subclass instance, because this base class neither reads its arguments nor finds
     * its views itself.
     */
    public static RechargeRecordFragment newInstance(int rechargeType) {
        RechargeRecordFragment fragment = new RechargeRecordFragmentInjected();
        Bundle bundle = new Bundle();
        bundle.putInt("key.record.type", rechargeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void loadRecords() {
        try {
            // In debug builds a toast shows which record type was opened: type 2 gets one message
            // and every other type gets the other.
            if (IflyHelper.isDebug()) {
                if(recordType == 2) {
                    showToast("DEBUG: 充值记录");
                }else{
                    showToast("DEBUG: 赠送记录");
                }
            }
            if (!IflyHelper.isConnectNetwork(getActivity())) {
                hideLoadingView();
            } else {
                showLoadingView();
            }
            PAGE_START = 1;
            presenter = new RechargeListPresenter(this);
            presenter.loadRecharges(PAGE_START, PAGE_SIZE, recordType);
            // These calls need refreshLayout and listView to be set; any exception in this block
            // goes to ExceptionHandler instead of propagating.
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    PAGE_START = 1;
                    listView.setIsLoadAll(false);
                    presenter.loadRecharges(PAGE_START,PAGE_SIZE,recordType);
                }
            });
            listView.setOnLoadingMoreListener(new AutoLoadMoreListView.OnLoadingMoreListener() {
                @Override
                public void onLoading() {
                    presenter.loadRecharges(PAGE_START,PAGE_SIZE,recordType);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }


    public void refreshAdapter() {
        if (records == null || records.size() == 0 || listView == null) {
            return;
        }
        if (adapter == null) {
            adapter = new RechargeRecordAdapter(getContext(), records);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getPageStart() {
        return PAGE_START;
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
    public void onLoadFirstPageSuccess(List<RechargeInfo> newItems) {
        if(!ListUtils.isEmpty(newItems)) {
            records = new ArrayList<>(newItems);
            // Clearing the adapter makes refreshAdapter bind a new one to the replaced list. With
            // a page size of 10, a full page moves PAGE_START from 1 to 2, and a shorter one marks
            // the list fully loaded.
            adapter = null;
            refreshAdapter();
            if (records.size() < PAGE_SIZE) {
                if(listView != null){
                    listView.setIsLoadAll(true);
                }
            } else {
                PAGE_START++;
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
            if (records == null || records.size() == 0) {
                showEmptyView(R.drawable.no_recharge_record, R.string.no_recharge_record);
            }
        }
    }

    @Override
    public void onLoadMoreStart() {

    }

    @Override
    public void onLoadMoreSuccess(List<RechargeInfo> newItems) {
        // Appends whenever a first page has created records, then advances the page number even if
        // no items arrived.
        if(records != null) {
            records.addAll(newItems);
        }
        refreshAdapter();
        PAGE_START++;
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

    @Override
    public void onNoMoreData() {
        if(listView != null){
            listView.setIsLoadAll(true);
        }
    }
}
