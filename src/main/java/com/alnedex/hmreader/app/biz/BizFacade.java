package com.alnedex.hmreader.app.biz;

import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.UserHelper;

/**
 * What the app's receivers need of the user module.
 */
public class BizFacade {

    private static final BizFacade INSTANCE = new BizFacade();

    public static BizFacade getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        IUserModule userModule = ModuleRegistry.getUserModule();
        // Null when no user module is registered.
        return userModule == null ? null : userModule.getUserId();
    }

    /**
     * Asks the server for a user id while the app has none.
     */
    public void initUserInfoIfNeeded() {
        IUserModule userModule = ModuleRegistry.getUserModule();
        if (userModule != null && !UserHelper.isValidUserId(userModule.getUserId())) {
            // The cast selects the overload that takes an Object. The result is not observed, and
            // a call made while a query is still running starts another one.
            userModule.queryNeedUserId((Object) null).subscribe();
        }
    }
}
