/*
 * Receives a user's consumption records as a list of ConsumeInfo, or the failure. The userId and
 * autoPay value are passed in both outcomes so the receiver can tell which request the reply
 * belongs to.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.ConsumeInfo;

import java.util.List;

public interface OrderListCallback {

    void onSuccess(String userId, int autoPay, List<ConsumeInfo> orderList);

    void onFailed(String userId, int autoPay, IflyException ex);
}
