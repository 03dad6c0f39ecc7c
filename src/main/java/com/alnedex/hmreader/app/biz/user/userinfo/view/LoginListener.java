/*
 * Login result callbacks. On failure, the send code is also handed back alongside the code,
 * description and exception.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.view;

import com.iflytek.lab.exception.IflyException;

public interface LoginListener {

    void onSuccess(String code, String desc, String tag);

    void onFailure(String code, String desc, String sendCode, IflyException e);

}
