package com.alnedex.hmreader.app.biz.stat;

import java.util.HashMap;

/**
 * Sends a statistics event with its parameters; see {@link StatHelper#logEvent}.
 */
public class StatReporter {

    public static void logEvent(String eventId, HashMap<String, String> params) {
        StatHelper.logEvent(eventId, params);
    }

    /**
     * Same as logEvent: both pass the event unchanged to StatHelper.
     */
    public static void report(String eventId, HashMap<String, String> params) {
        StatHelper.logEvent(eventId, params);
    }
}
