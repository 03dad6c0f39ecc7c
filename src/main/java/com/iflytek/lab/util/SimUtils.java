package com.iflytek.lab.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's subscriber id, where the system still gives it to the app.
 */
public class SimUtils {

    @SuppressWarnings("deprecation")
    public static String getImsi(Context context) {
        // Any failure, such as a missing phone permission, or a null id gives "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }
}
