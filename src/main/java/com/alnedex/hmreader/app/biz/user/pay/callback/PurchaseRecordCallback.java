/*
 * Listener for loading purchase records. It has no failure method, and an empty result arrives
 * through onEmpty instead of as a list.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;

import java.util.List;

public interface PurchaseRecordCallback {
    void onStart();
    void onSuccess(List<PurchaseRecordInfo> list);
    void onEmpty();
    void onEnd();
}
