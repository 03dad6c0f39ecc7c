/*
 * Loads pages of recharge records into an ILoadMoreListView through LoadMoreHelper. loadRecharges
 * signals start, then asks the user module for the current user id. startQuery runs
 * fetchRechargeList, which issues the request through a new RechargeListFetcher. Each outcome
 * takes a callback from createCallback and calls onResponse or onFailure, then onFinish; the three
 * outcomes are fetch success, fetch failure and failure to get the user id.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.ILoadMoreListView;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.base.a.LoadMoreHelper;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.biz.user.domain.RechargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.RechargeListCallback;

import java.util.List;

/**
 * 加载充值记录
 */

public class RechargeListPresenter extends LoadMoreHelper<RechargeInfo> {

    public RechargeListPresenter(ILoadMoreListView<RechargeInfo> userView) {
        super(userView);
    }

    /**
     * Each outcome asks createCallback for a callback instead of keeping one; LoadMoreHelper
     * decides what that returns. The userId and pageNum echoed back are not used.
     */
    private CallHandler fetchRechargeList(final String userId, final int pageNum, final int pageSize, final int paymentType) {
        return new RechargeListFetcher(new RechargeListCallback() {
            @Override
            public void onSuccess(String userId, int pageNum, List<RechargeInfo> rechargeInfos) {
                ActionCallback<List<RechargeInfo>> callback = createCallback();
                callback.onResponse(rechargeInfos);
                callback.onFinish();
            }

            @Override
            public void onFailed(String userId, int pageNum, IflyException exception) {
                ActionCallback<List<RechargeInfo>> callback = createCallback();
                callback.onFailure(exception);
                callback.onFinish();
            }
        }).createRequest(userId, pageNum, pageSize, paymentType);
    }

    /**
     * 加载交易记录
     */
    public void loadRecharges(final int pageNum, final int pageSize, final int paymentType) {
        // onStart fires before the user-id lookup, so every path below must end with onFinish to
        // close the loading state.
        createCallback().onStart();
        // The CallHandler returned for this query is not kept, so this presenter offers no way to
        // cancel the load.
        ModuleRegistry.getUserModule().queryNeedUserId(new QueryCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                return fetchRechargeList(userId, pageNum, pageSize, paymentType);
            }

            @Override
            public void onQueryError(IflyException exception) {
                ActionCallback<List<RechargeInfo>> callback = createCallback();
                callback.onFailure(exception);
                callback.onFinish();
            }
        });
    }
}
