// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip.util;

import android.os.Handler;
import android.os.Looper;

/** Posts runnables to the main thread. */
public final class CallbackPoster {

    private static final CallbackPoster INSTANCE = new CallbackPoster();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private CallbackPoster() {
    }

    public static CallbackPoster getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
