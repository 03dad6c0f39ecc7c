/*
 * Finds a process name by pid among the app's running processes that ActivityManager reports.
 */
package com.iflytek.mobileapm.agent.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ProcessTags {

    private ProcessTags() {
    }

    /** The name of the process with the given pid, or "" when it is not found. */
    public static String getProcessName(int pid, Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null context, a missing ActivityManager or a null process list all end at the
            // empty result.
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // The first entry with a matching pid wins.
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return "";
    }
}
