/*
 * Routes monitor records through a process-wide singleton to one SynthesizeMonitorHelper per key,
 * creating each helper on first use.
 */
package com.alnedex.hmreader.app.biz.log;

import java.util.HashMap;
import java.util.Map;

public class MonitorManager {

    private static MonitorManager instance;
    /**
     * Static map of helpers, each owning its own worker thread and log file. Entries are never
     * removed.
     */
    private static Map<String, SynthesizeMonitorHelper> helpers = new HashMap<>(2);

    private MonitorManager() {

    }

    public static MonitorManager getInstance() {
        if (instance == null) {
            synchronized (MonitorManager.class) {
                if (instance == null) {
                    instance = new MonitorManager();
                }
            }
        }
        return instance;
    }

    /**
     * Double-checked creation: the second lookup under the lock keeps two callers from building
     * two helpers for the same key.
     */
    private static SynthesizeMonitorHelper getHelper(String key) {
        SynthesizeMonitorHelper helper = helpers.get(key);
        if (helper == null) {
            synchronized (SynthesizeMonitorHelper.class) {
                helper = helpers.get(key);
                if (helper == null) {
                    helper = new SynthesizeMonitorHelper(key);
                    helpers.put(key, helper);
                }
            }
        }
        return helper;
    }

    public void addInfo(String key, MonitorInfo info) {
        getHelper(key).addInfo(info);
    }

    public void flushAll() {
        for (SynthesizeMonitorHelper helper : helpers.values()) {
            helper.tryUpload();
        }
    }
}
