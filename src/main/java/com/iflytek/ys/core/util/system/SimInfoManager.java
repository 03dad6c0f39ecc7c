/*
 * Reads device and SIM details from the system TelephonyManager, returning null or an empty string
 * when the service or the value is missing. The device id, subscriber id and cell location reads
 * also catch any exception, log it at error level and return that same empty result.
 */
package com.iflytek.ys.core.util.system;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.iflytek.ys.core.util.log.Logging;

/**
 * SIM卡与设备标识信息；无权限或无卡时返回 null/空串
 */
public class SimInfoManager {
    private static final String TAG = "SimInfoManager";

    private final TelephonyManager mTelephonyManager;

    public SimInfoManager(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getDeviceId() {
        try {
            // A missing service gives null; a thrown exception, such as a SecurityException when
            // the permission is missing, is logged through Logging.e, which prints whatever the
            // debug flag is set to.
            return mTelephonyManager == null ? null : mTelephonyManager.getDeviceId();
        } catch (Exception e) {
            Logging.e(TAG, "getDeviceId()| error", e);
            return null;
        }
    }

    public String getIMSINumber() {
        try {
            return mTelephonyManager == null ? null : mTelephonyManager.getSubscriberId();
        } catch (Exception e) {
            Logging.e(TAG, "getIMSINumber()| error", e);
            return null;
        }
    }

    /**
     * @return 运营商编号，取不到时为空串
     */
    public String getSimOperator() {
        String operator = mTelephonyManager == null ? null : mTelephonyManager.getSimOperator();
        // Null becomes "" so callers such as ApnManager can call startsWith on the result
        // directly.
        return operator == null ? "" : operator;
    }

    /**
     * @return 基站位置描述，取不到时为空串
     */
    public String getCellLocation() {
        try {
            Object location = mTelephonyManager == null ? null : mTelephonyManager.getCellLocation();
            // The text is the location object's toString, so its format depends on the concrete
            // location type returned.
            return location == null ? "" : location.toString();
        } catch (Exception e) {
            Logging.e(TAG, "getCellLocation()| error", e);
            return "";
        }
    }
}
