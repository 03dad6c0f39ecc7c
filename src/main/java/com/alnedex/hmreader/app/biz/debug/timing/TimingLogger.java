package com.alnedex.hmreader.app.biz.debug.timing;

import com.iflytek.lab.util.Logging;

/**
 * Logs the time spent since the previous step (or since creation).
 */
public class TimingLogger {

    /**
     * Starts at creation, so the first step measures from construction.
     */
    private long last = System.currentTimeMillis();

    public void logElapsed(String tag, String step) {
        long now = System.currentTimeMillis();
        Logging.d(tag, step + " 耗时：" + (now - last) + "ms");
        // Each call resets the base for the next step.
        last = now;
    }
}
