/*
 * Lazily builds one process-wide IAppFlowModule backed by AppFlowModuleImpl, and runs its init
 * with the application before the instance is first returned.
 */
package com.alnedex.hmreader.app.biz.update;

import com.iflytek.lab.IflyApplication;
import com.alnedex.hmreader.app.biz.update.impl.AppFlowModuleImpl;

public class AppFlowModuleHolder {

    private static IAppFlowModule instance;

    public static IAppFlowModule getInstance() {
        if (instance == null) {
            synchronized (AppFlowModuleHolder.class) {
                // The second null check, made under the class lock, stops two threads racing on
                // first use from building and initialising two modules.
                if (instance == null) {
                    instance = new AppFlowModuleImpl();
                    instance.init(IflyApplication.getApplication());
                }
            }
        }
        return instance;
    }
}
