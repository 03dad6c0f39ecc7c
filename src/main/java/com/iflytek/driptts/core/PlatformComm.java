package com.iflytek.driptts.core;

import android.content.Context;

/**
 * Platform side of the native engine: holds the application context that the engine's platform
 * calls run against.
 */
final class PlatformComm {
    private static Context sContext;

    static synchronized void init(Context context) {
        // The first non-null context wins; later calls keep it.
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
    }
}
