/*
 * Shows one type of voucher as a paged list with pull-to-refresh and auto load-more. The type
 * comes from the "type" argument. loadVouchers asks the user module for page pageIndex of that
 * type. On success each GiftBean becomes a VoucherInfo: the first page replaces the vouchers list,
 * and later pages are appended to it. pageIndex moves forward only after a page is shown; a short
 * or empty page marks the list as fully loaded. Refresh resets paging to page one, and load-more
 * requests the current pageIndex.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.domain.GiftBean;
import com.alnedex.hmreader.app.biz.user.domain.QueryGiftResp;
import com.alnedex.hmreader.app.biz.user.domain.VoucherInfo;
import com.alnedex.hmreader.app.biz.user.userinfo.view.GiftListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包优惠券
 */
public class VoucherFragment extends HMBaseFragment {


    private AutoLoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private VoucherAdapter adapter;
    private ArrayList<VoucherInfo> vouchers = new ArrayList<>();
    /**
     * Per instance, so each tab keeps its own page counter; initViews and
     * refresh reset it to 1.
     */
    private int pageIndex = 1;
    /**
     * Page-full threshold: a page with fewer items than this is taken as the last page.
     */
    private static int pageSize = 20;
    /**
     * Sent with every query and passed to showEmptyForType. It stays 0 until onCreateView reads
     * the argument.
     */
    private int voucherType = 0;
    private final int firstPage = 1;

    public VoucherFragment() {
    }

    public static VoucherFragment newInstance() {
        return new VoucherFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null here, and newInstance sets none, so the creator must
        // call setArguments first. A missing "type" key reads as 0.
        voucherType = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_voucher, null);
        return view;
    }

    private void loadVouchers() {
        // The callback reads pageIndex when the response arrives, not when the request was sent,
        // so it uses whatever value the field holds at that moment.
        ModuleRegistry.getUserModule().queryGift(voucherType, pageIndex, new GiftListener() {
            @Override
            public void onSuccess(int type, QueryGiftResp resp) {
                // An empty or missing first page is treated as "no vouchers" for the tab; on a
                // later page it ends auto-loading.
                if (resp == null || resp.list == null || resp.list.size() == 0) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    hideLoadingView();
                    if (pageIndex != firstPage) {
                        if (listView != null) {
                            listView.setLoadingMore(false);
                        }
                        onLoadedAll();
                        return;
                    }
                    showEmptyForType(type);
                    return;
                }
                // Assumes resp.list is an ArrayList; any other List implementation makes this cast
                // throw ClassCastException.
                ArrayList<GiftBean> list = (ArrayList) resp.list;
                ArrayList<VoucherInfo> result = new ArrayList<VoucherInfo>();
                for (GiftBean giftBean : list) {
                    // The callback's type argument, not a field of the gift, goes into each
                    // VoucherInfo alongside the gift's own values.
                    VoucherInfo voucherInfo = new VoucherInfo(giftBean.source, giftBean.type, giftBean.content, giftBean.avlAmount,
                            giftBean.beginTime, giftBean.endTime, giftBean.expireFlag, type, giftBean.scopeId, giftBean.scope, giftBean.skipType);
                    Logging.d("VoucherFragment", "voucherInfo=" + voucherInfo);
                    result.add(voucherInfo);
                }
                if (pageIndex == firstPage) {
                    showFirstPage(result);
                } else {
                    appendPage(result);

                    // For a later page, e.g. 15 items on page 3: they are appended, pageIndex
                    // becomes 4, and loading is marked complete because 15 < 20.
                    if (list.size() < pageSize) {
                        onLoadedAll();
                    }
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int type, IflyException e) {
                // Only error code 8108 shows the empty view; other failures just stop the spinner,
                // loading view and load-more state.
                if ("8108".equals(e.getCode())) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    hideLoadingView();
                    showEmptyForType(type);
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    hideLoadingView();
                    if (listView != null) {
                        listView.setLoadingMore(false);
                    }
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Only types 1, 2 and 3 have an empty-state message; any other type shows no empty view.
     */
    private void showEmptyForType(int type) {
        switch (type) {
            case 1:
                showEmptyView(R.drawable.no_voucher_record, R.string.no_available_voucher);
                break;
            case 2:
                showEmptyView(R.drawable.no_voucher_record, R.string.no_used_voucher);
                break;
            case 3:
                showEmptyView(R.drawable.no_voucher_record, R.string.no_out_of_date_voucher);
                break;
        }
    }

    public void initViews(View view) {
        listView = (AutoLoadMoreListView) view.findViewById(R.id.record_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Restarts paging at page one each time views are created.
        pageIndex = 1;
        loadVouchers();
        // The loading view appears only when a network connection is reported; offline it is
        // hidden, and the request's callback still runs.
        if (IflyHelper.isConnectNetwork(getActivity())) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page one and clears the load-all flag so auto-loading can
                // run again after the list was marked complete.
                pageIndex = 1;
                if (listView != null) {
                    listView.setIsLoadAll(false);
                }
                loadVouchers();
            }
        });

        listView.setOnLoadingMoreListener(new AutoLoadMoreListView.OnLoadingMoreListener() {
            @Override
            public void onLoading() {
                // Requests the current pageIndex, which showFirstPage or appendPage has already
                // moved past the last shown page.
                loadVouchers();
            }
        });
    }

    /**
     * An empty or null list returns early, so the adapter keeps showing its previous rows. The
     * adapter is created once; later calls swap in the list and notify.
     */
    public void refreshAdapter() {
        if (vouchers == null || vouchers.size() == 0 || listView == null) {
            return;
        }
        if (adapter == null) {
            adapter = new VoucherAdapter(getContext(), vouchers, R.layout.activity_voucher_list_item);
            listView.setAdapter(adapter);
        } else {
            adapter.updateData(vouchers);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces vouchers with a copy of the page. With 20 items pageIndex becomes 2; with 12 the
     * list is marked fully loaded and pageIndex stays 1. An empty list only hides the loading
     * view.
     */
    public void showFirstPage(List<VoucherInfo> list) {
        hideLoadingView();
        if (!ListUtils.isEmpty(list)) {
            vouchers = new ArrayList<VoucherInfo>(list);
            refreshAdapter();

            if (vouchers.size() < pageSize) {
                if (listView != null) {
                    listView.setIsLoadAll(true);
                }
            } else {
                pageIndex++;
            }
        }
    }

    /**
     * Always moves pageIndex forward, even when the appended page is short; onLoadedAll then stops
     * further loads.
     */
    public void appendPage(List<VoucherInfo> list) {
        hideLoadingView();
        if (vouchers != null) {
            vouchers.addAll(list);
        }
        if (listView != null) {
            listView.setLoadingMore(false);
        }
        refreshAdapter();
        pageIndex++;
    }

    /**
     * Hides the loading view and flags the list so auto load-more stops until a refresh clears the
     * flag.
     */
    public void onLoadedAll() {
        hideLoadingView();
        if (listView != null) {
            listView.setIsLoadAll(true);
        }
    }

}
