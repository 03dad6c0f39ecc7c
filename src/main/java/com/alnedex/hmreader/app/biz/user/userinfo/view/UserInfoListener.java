/*
 * Outcome of a user request: a message and a User on success, a code and an exception on failure.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.view;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.User;

public interface UserInfoListener {

    void onSuccess(String msg, User user);

    void onFailure(String code, IflyException iflyException);

}
