/*
 * Stores per-activity closed state in a shared-preference file named "biz.opp", through a lazily
 * created singleton. Keys are built from OppContent.generateId plus a suffix, so each activity
 * gets its own flag and timestamp. markClosed writes both values asynchronously, and isClosed and
 * getClosedTime read them back.
 */
package com.alnedex.hmreader.app.biz.oppact;

import com.iflytek.lab.util.AbstractSharedPreference;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

public class OppActPrefs extends AbstractSharedPreference {


    private OppActPrefs() {

    }

    public static OppActPrefs instance;

    /**
     * Double-checked locking, so the instance is created at most once even when several threads
     * ask at the same time.
     */
    public static OppActPrefs getInstance() {
        if (instance == null) {
            synchronized (OppActPrefs.class) {
                if (instance == null) {
                    instance = new OppActPrefs();
                }
            }
        }
        return instance;
    }

    @Override
    protected String sharedPreferenceName() {
        return "biz.opp";
    }

    public void markClosed(OppContent oppContent) {
        putBooleanAsync(closedFlagKey(oppContent), true);
        // The close time is stored as epoch milliseconds.
        long current = System.currentTimeMillis();
        putLongAsync(closedTimeKey(oppContent), current);
    }

    public boolean isClosed(OppContent oppContent) {
        // Activities never marked closed read as not closed.
        return getBoolean(closedFlagKey(oppContent), false);
    }

    public long getClosedTime(OppContent oppContent) {
        // Returns 0 for an activity that was never closed.
        return getLong(closedTimeKey(oppContent), 0L);
    }

    private String closedFlagKey(OppContent oppContent) {
        return OppContent.generateId(oppContent) + ".is.closed";
    }
    
    private String closedTimeKey(OppContent oppContent) {
        return OppContent.generateId(oppContent) + ".closed.time";
    }
    
}
