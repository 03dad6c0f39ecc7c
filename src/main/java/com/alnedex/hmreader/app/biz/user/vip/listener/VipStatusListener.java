/*
 * Receives the outcome of a VIP status query: either a status object or an IflyException.
 */
package com.alnedex.hmreader.app.biz.user.vip.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;

/**
 * Description: Vip status listener
 */

public interface VipStatusListener {
    void onStatus(VipStatus vipStatus);

    void onError(IflyException e);
}
