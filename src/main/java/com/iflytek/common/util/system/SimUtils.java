/*
 * Reads identity details from TelephonyManager: the IMSI, the IMEIs of slots 0 and 1, and the
 * network operator split into country and network codes. Each lookup swallows exceptions. It then
 * returns null, or for the identity an object whose fields may be only partly set.
 */
package com.iflytek.common.util.system;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimUtils {

    private SimUtils() {
    }

    public static class MobileCellInfo {
        public String mcc;
        public String mnc;

        public String getString() {
            return (mcc == null ? "" : mcc) + (mnc == null ? "" : mnc);
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMSINumber(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static DeviceIdentity getDeviceIdentity(Context context) {
        DeviceIdentity identity = new DeviceIdentity();
        try {
            TelephonyManager tm = telephony(context);
            // If the first getImei call throws, no field is set; if the second throws, imei1 is
            // kept but imei2 and deviceId stay null.
            identity.imei1 = tm.getImei(0);
            identity.imei2 = tm.getImei(1);
            identity.deviceId = identity.imei1;
        } catch (Exception ignored) {
        }
        return identity;
    }

    public static MobileCellInfo getMobileCellInfo(Context context) {
        try {
            String operator = telephony(context).getNetworkOperator();
            // Fewer than four characters can't hold a three-digit country code plus a network
            // code; "12345" gives mcc "123" and mnc "45".
            if (operator == null || operator.length() < 4) {
                return null;
            }
            MobileCellInfo info = new MobileCellInfo();
            info.mcc = operator.substring(0, 3);
            info.mnc = operator.substring(3);
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
