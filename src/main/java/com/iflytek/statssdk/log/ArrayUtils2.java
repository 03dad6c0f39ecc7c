package com.iflytek.statssdk.log;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;

public final class ArrayUtils2 {

    private ArrayUtils2() {
    }

    /**
     * A null array counts as empty.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** True when the service is declared to run in a process of its own, so calls must cross processes. */
    public static boolean isNeedProcessMultiProcess(Context context, Class<?> service) {
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(new ComponentName(context, service), 0);
            // An application without its own process attribute runs in the process named after its package.
            String appProcess = context.getApplicationInfo().processName;
            // A service with no process name of its own counts as being in the app's process.
            return info.processName != null && !info.processName.equals(appProcess != null ? appProcess : context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }
}
