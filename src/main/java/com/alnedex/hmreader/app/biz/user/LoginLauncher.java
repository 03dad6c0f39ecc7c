package com.alnedex.hmreader.app.biz.user;

import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.biz.ModuleRegistry;

/**
 * Opens the login screen from a page; the handler gets the login screen's result.
 */
public class LoginLauncher {

    /**
     * The activity supplies both its log bundle and the screen that gets the result; the trailing
     * true is passed to the user module as it is.
     */
    public static void launch(HMThemeBaseActivity activity, ResultHandler resultHandler) {
        ModuleRegistry.getUserModule().login(activity, activity.getLogBundle(), resultHandler, true);
    }
}
