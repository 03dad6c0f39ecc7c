/*
 * Lazily builds one process-wide AppUpdateModule backed by AppUpdateModuleImpl, and runs init with
 * the application before the instance is first returned.
 */
package com.alnedex.hmreader.app.biz.update;

import com.iflytek.lab.IflyApplication;
import com.alnedex.hmreader.app.biz.update.impl.AppUpdateModuleImpl;

public class AppUpdateModuleHolder {

    private static AppUpdateModule instance;

    public static AppUpdateModule getInstance() {
        if (instance == null) {
            synchronized (AppUpdateModuleHolder.class) {
                // The second null check under the class lock stops concurrent first calls from
                // creating and initialising two modules.
                if (instance == null) {
                    instance = new AppUpdateModuleImpl();
                    instance.init(IflyApplication.getApplication());
                }
            }
        }
        return instance;
    }
}
