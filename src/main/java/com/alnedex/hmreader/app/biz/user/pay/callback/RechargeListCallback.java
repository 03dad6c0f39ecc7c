/*
 * Receives a user's recharge history as a list of RechargeInfo, or the failure, with the userId
 * and autoPay value carried in both outcomes.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.RechargeInfo;

import java.util.List;

public interface RechargeListCallback {

    void onSuccess(String userId, int autoPay, List<RechargeInfo> rechargeList);

    void onFailed(String userId, int autoPay, IflyException ex);
}
