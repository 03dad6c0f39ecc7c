package com.alnedex.hmreader.app.biz.user;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;

/**
 * Work that needs a user id: execute runs once an id is known, onQueryUserIdFailed when none could
 * be had.
 */
public interface UserIdCallback {

    void onQueryUserIdFailed(IflyException e);

    /**
     * The returned handler is what UserManager.withUserId hands back to its caller.
     */
    CallHandler execute(String userId);
}
