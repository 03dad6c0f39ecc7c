/*
 * Outcome of a user tag query: the QueryUserTagResp on success, an IflyException on failure.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.view;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.QueryUserTagResp;

public interface UserTagListener {

    void onSuccess(QueryUserTagResp queryUserTagResp);

    void onFailure(IflyException e);

}
