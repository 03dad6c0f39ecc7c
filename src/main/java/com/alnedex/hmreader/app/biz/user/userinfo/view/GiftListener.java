/*
 * Success and failure callbacks for a paged gift query, each carrying the page index it answers.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.view;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.QueryGiftResp;

public interface GiftListener {
    void onSuccess(int pageIndex, QueryGiftResp queryGiftResp);
    void onFailure(int pageIndex, IflyException e);
}
