/*
 * An Application subclass that records itself in a static field during onCreate and creates the
 * Dispatch instance early; getApp returns null until onCreate has run.
 */
package com.iflytek.lab;

import com.iflytek.lab.framework.BaseApplication;
import com.iflytek.lab.handler.Dispatch;

public class IflyApplication extends BaseApplication {

    private static final String TAG = IflyApplication.class.getName();

    private static IflyApplication app = null;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Dispatch.getInstance();
    }


    public static IflyApplication getApp() {
        return app;
    }
}
