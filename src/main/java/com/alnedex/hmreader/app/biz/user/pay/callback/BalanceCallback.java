/*
 * Receives the outcome of a balance query for a user: either the fetched BalanceInfo or the
 * IflyException that ended it.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;

public interface BalanceCallback {

    void onSuccess(String userId, BalanceInfo balanceInfo);

    void onFailed(String userId, IflyException ex);
}
