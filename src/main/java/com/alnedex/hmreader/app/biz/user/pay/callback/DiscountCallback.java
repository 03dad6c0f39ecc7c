/*
 * Receives the result of a discount lookup: the DiscountInfo on success or the IflyException on
 * failure.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;

public interface DiscountCallback {
    void onSuccess(DiscountInfo info);
    void onFailed(IflyException ex);
}
