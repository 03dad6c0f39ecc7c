package com.alnedex.hmreader.app.biz.user;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.biz.ModuleRegistry;

/**
 * Runs work that needs a user id through the user module, which hands out the current id or asks
 * the server for a guest id first.
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private UserManager() {
    }

    /**
     * Adapts a UserIdCallback to the user module's QueryCallback: a query error goes to
     * onQueryUserIdFailed, and the id goes to execute, whose handler is returned.
     */
    public CallHandler withUserId(final UserIdCallback callback) {
        return ModuleRegistry.getUserModule().queryNeedUserId(new QueryCallback() {
            @Override
            public void onQueryError(IflyException exception) {
                callback.onQueryUserIdFailed(exception);
            }

            @Override
            public CallHandler startQuery(String userId) {
                return callback.execute(userId);
            }
        });
    }
}
