/*
 * Reads telephony details through the context's TelephonyManager, which each method looks up anew.
 * A null context gives no manager. Only getDeviceId catches exceptions. The other two return an
 * operator name, wrapped or plain, with a null name turned into an empty string.
 */
package com.iflytek.dripdevicebinding.a.a;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Telephony details; each lookup gives null or "" when the service or the permission is missing.
 */
public class TelephonyInfo {

    /** The mobile network currently registered on. */
    public static class NetworkInfo2 {
        private final String name;

        NetworkInfo2(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static TelephonyManager manager(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDeviceId(Context context) {
        // Any exception is turned into null, such as a SecurityException when phone-state
        // permission is not granted.
        try {
            TelephonyManager tm = manager(context);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static NetworkInfo2 getNetworkInfo(Context context) {
        TelephonyManager tm = manager(context);
        if (tm == null) {
            return null;
        }
        // This is the name of the network currently registered on, whereas getCarrierName reads
        // the SIM operator. An empty name still yields a wrapper, so null means only that there
        // was no manager.
        String name = tm.getNetworkOperatorName();
        return new NetworkInfo2(name == null ? "" : name);
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = manager(context);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }
}
