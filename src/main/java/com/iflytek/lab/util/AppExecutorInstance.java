/*
 * Creates one shared AppExecutors lazily on the first call; the synchronized second check stops
 * two first callers from each creating one.
 */
package com.iflytek.lab.util;

public class AppExecutorInstance {

    private static AppExecutors appExecutors;

    public static AppExecutors getAppExecutors() {
        if (null == appExecutors) {
            synchronized (AppExecutorInstance.class) {
                if (null == appExecutors) {
                    appExecutors = new AppExecutors();
                }
            }
        }
        return appExecutors;
    }

}
