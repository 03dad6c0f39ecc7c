/*
 * Lifecycle callbacks for fetching WeChat info: start, success with a string, failure with an
 * exception, then end.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.view;

import com.iflytek.lab.exception.IflyException;

public interface WeChatInfoListener {

    void onWeChatInfoStart();

    void onWeChatInfoSuccess(String tag);

    void onWeChatInfoFailure(IflyException iflyException);

    void onWeChatInfoEnd();
}
