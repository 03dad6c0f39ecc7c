/*
 * Loads one page of the user's consumption records into a load-more list. It first resolves the
 * current user id through the user module, then asks ConsumeRecordApi for the page. Results and
 * errors are fed into callbacks obtained from LoadMoreHelper.createCallback, and each is followed
 * by onFinish.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.ILoadMoreListView;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.base.a.LoadMoreHelper;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.biz.user.domain.ConsumeInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.OrderListCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.ConsumeRecordApi;

import java.util.List;

public class OrderListPresenter extends LoadMoreHelper<ConsumeInfo> {

    public OrderListPresenter(ILoadMoreListView<ConsumeInfo> loadMoreListView) {
        super(loadMoreListView);
    }

    public CallHandler loadOrders(final int pageNum, final int pageSize, final int type) {
        ActionCallback actionCallback = createCallback();
        // onStart is sent before the user id is resolved, so the start notice comes before both
        // the query and any error from resolving the id.
        actionCallback.onStart();
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                return requestOrderList(userId, type, pageNum, pageSize);
            }

            @Override
            public void onQueryError(IflyException iflyException) {
                // Each outcome calls createCallback again instead of reusing the one that received
                // onStart, then pairs the result with onFinish.
                ActionCallback actionCallback = createCallback();
                actionCallback.onFailure(iflyException);
                actionCallback.onFinish();
            }
        };
        return ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
    }

    private CallHandler requestOrderList(String userId, final int type, int pageNum, int pageSize) {
        OrderListCallback orderListCallback = new OrderListCallback() {
            @Override
            public void onSuccess(String userId, int pageIndex, List<ConsumeInfo> consumeInfos) {
                ActionCallback actionCallback = createCallback();
                actionCallback.onResponse(consumeInfos);
                actionCallback.onFinish();
            }

            @Override
            public void onFailed(String userId, int pageIndex, IflyException e) {
                ActionCallback actionCallback = createCallback();
                actionCallback.onFailure(e);
                actionCallback.onFinish();
            }
        };
        return new ConsumeRecordApi(orderListCallback).getConsumeRecords(userId, pageNum, pageSize, type);
    }
}
