package com.iflytek.lab.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click per interval (500 ms by default); clicks inside the
 * interval go to onIgnoreClick.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private final long mInterval;
    private long mLastClickTime;

    public NoDoubleClickListener() {
        this(500);
    }

    public NoDoubleClickListener(long interval) {
        mInterval = interval;
    }

    @Override
    public final void onClick(View v) {
        // Elapsed realtime is used so that wall-clock changes cannot block or release clicks.
        long now = SystemClock.elapsedRealtime();
        // Zero means no click yet, so the first click always passes.
        if (mLastClickTime != 0 && now - mLastClickTime < mInterval) {
            onIgnoreClick(v);
            return;
        }
        // Only accepted clicks restart the interval; ignored clicks do not extend it.
        mLastClickTime = now;
        onNoDoubleClick(v);
    }

    public abstract void onNoDoubleClick(View v);

    public void onIgnoreClick(View view) {
    }
}
