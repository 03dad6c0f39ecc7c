/*
 * Reports network state. It reads airplane mode from system settings and gets the active network's
 * subtype name or number from ConnectivityManager. Wifi maps to "wifi" or -1, and no active
 * network maps to "unknown" or 0. Both subtype getters share getActiveNetworkInfo, which turns a
 * SecurityException into a null network. NetworkType names numeric subtype codes and marks some as
 * fast, and ApnType holds APN name strings with a wap test. isMobileNetwork and isUnicomeNetwork
 * classify TelephonyManager codes.
 */
package com.iflytek.ys.core.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.iflytek.ys.core.util.log.Logging;

public final class NetworkUtils {

    private NetworkUtils() {

    }

    /**
     * 获取当前的飞行模式状态
     *
     * @param context
     * @return
     */
    public static boolean isAirPlaneModeOn(Context context) {
        // The initial true is always overwritten: either by the setting's value, where 1 means on,
        // or by false when the setting is missing.
        boolean isAirPlaneOn = true;
        try {
            isAirPlaneOn = (Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON) == 1);
        } catch (Settings.SettingNotFoundException e) {
            isAirPlaneOn = false;
        }
        return isAirPlaneOn;
    }

    // 连接类型
    private static final String WIFI_TYPE = "wifi";
    // 未知类型
    private static final String UNKNOWN_TYPE = "unknown";

    public static String getNetSubName(final Context context) {
        String subName;
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            subName = UNKNOWN_TYPE;
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                subName = WIFI_TYPE;
            } else {
                // For non-wifi networks the platform's subtype name is returned as is, so it may
                // be any string the NetworkInfo reports.
                subName = info.getSubtypeName();
            }
        }
        return subName;

    }

    public static int getNetSubType(final Context context) {
        int subType;
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            subType = NetworkType.NETWORK_TYPE_UNKNOWN;
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                subType = NetworkType.NETWORK_TYPE_WIFI;
            } else {
                // The raw subtype code is returned. The constants below use the same numbers for
                // the subtypes checked against TelephonyManager in this file (GPRS 1, EDGE 2, UMTS
                // 3, HSDPA 8, HSUPA 9, HSPA 10, LTE 13), so the value can be passed to NetworkType
                // methods.
                subType = info.getSubtype();
            }
        }
        return subType;

    }

    /**
     * Callers treat the null returned here the same as having no active network, i.e. unknown.
     */
    private static NetworkInfo getActiveNetworkInfo(final Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = null;
        try {
            // Only SecurityException is caught; a missing permission therefore reads as no active
            // network.
            info = manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // 无权限时返回null
        }
        return info;
    }

    /**
     * 移动网络类型
     */
    public static class NetworkType {
        /**
         * Zero is what getNetSubType returns when there is no active network.
         */
        public static final int NETWORK_TYPE_UNKNOWN = 0;

        /**
         * -1 is used for wifi so it cannot collide with a mobile subtype code.
         */
        public static final int NETWORK_TYPE_WIFI = -1;

        public static final int NETWORK_TYPE_GPRS = 1;

        public static final int NETWORK_TYPE_EDGE = 2;

        public static final int NETWORK_TYPE_UMTS = 3;

        public static final int NETWORK_TYPE_CDMA = 4;

        public static final int NETWORK_TYPE_EVDO_0 = 5;

        public static final int NETWORK_TYPE_EVDO_A = 6;

        public static final int NETWORK_TYPE_1xRTT = 7;

        public static final int NETWORK_TYPE_HSDPA = 8;

        public static final int NETWORK_TYPE_HSUPA = 9;

        public static final int NETWORK_TYPE_HSPA = 10;

        public static final int NETWORK_TYPE_IDEN = 11;

        public static final int NETWORK_TYPE_EVDO_B = 12;

        public static final int NETWORK_TYPE_LTE = 13;

        public static final int NETWORK_TYPE_EHRPD = 14;

        public static final int NETWORK_TYPE_HSPAP = 15;

        /**
         * Only these seven codes count as fast. For example, 13 (LTE) and -1 (wifi) give true,
         * while 8 (HSDPA), 2 (EDGE) and 0 give false.
         */
        public static boolean isFastNetwork(int type) {
            if (Logging.isDebugLogging()) {
                Logging.d("NetworkType", "network_type = " + type);
            }

            boolean isFast = false;
            switch (type) {
            case NETWORK_TYPE_LTE:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_HSPAP:
            case NETWORK_TYPE_WIFI:
                isFast = true;
                break;
            default:
            }
            return isFast;
        }

        /**
         * Maps a code to a display name; any code not listed, for example 0 or 99, gives
         * "UNKNOWN".
         */
        public static String getNetworkType(int networkType) {
            String typeName;
            switch (networkType) {
            case NETWORK_TYPE_WIFI:
                typeName = "WIFI";
                break;
            case NETWORK_TYPE_GPRS:
                typeName = "GPRS";
                break;
            case NETWORK_TYPE_EDGE:
                typeName = "EDGE";
                break;
            case NETWORK_TYPE_CDMA:
                typeName = "CDMA";
                break;
            case NETWORK_TYPE_EVDO_0:
                typeName = "EVDO_0";
                break;
            case NETWORK_TYPE_EVDO_A:
                typeName = "EVDO_A";
                break;
            case NETWORK_TYPE_1xRTT:
                typeName = "1xRTT";
                break;
            case NETWORK_TYPE_HSDPA:
                typeName = "HSDPA";
                break;
            case NETWORK_TYPE_HSPA:
                typeName = "HSPA";
                break;
            case NETWORK_TYPE_HSUPA:
                typeName = "HSUPA";
                break;
            case NETWORK_TYPE_UMTS:
                typeName = "UMTS";
                break;
            case NETWORK_TYPE_EHRPD:
                typeName = "EHRPD";
                break;
            case NETWORK_TYPE_EVDO_B:
                typeName = "EVDO_B";
                break;
            case NETWORK_TYPE_HSPAP:
                typeName = "HSPAP";
                break;
            case NETWORK_TYPE_IDEN:
                typeName = "IDEN";
                break;
            case NETWORK_TYPE_LTE:
                typeName = "LTE";
                break;
            default:
                typeName = "UNKNOWN";
            }
            return typeName;
        }

    }

    /***
     * 当前手机正在使用或可以使用的网络类型
     * 
     */
    public enum NetWorkState {
        /** 网络未连接 */
        stateNotConnect,
        /** WIFI网络 */
        stateWIFI,
        /** 移动网络 */
        stateMobile,
    }

    /**
     * 判断网络类型是否为移动网络
     *
     * @param networkType
     * @return
     */
    public static boolean isMobileNetwork(int networkType) {
        boolean isMobile = false;
        if (Logging.isDebugLogging()) {
            Logging.d("NetworkType", "network_type = " + networkType);
        }

        // Only four codes count as mobile here. For example, 3 (UMTS) gives false, although
        // isUnicomeNetwork accepts it.
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_GPRS: // 1
        case TelephonyManager.NETWORK_TYPE_EDGE: // 2
        case TelephonyManager.NETWORK_TYPE_HSUPA:// 9
        case TelephonyManager.NETWORK_TYPE_LTE: // 13
            isMobile = true;
            break;
        default:
        }
        return isMobile;
    }

    /***
     * 网络apn
     * 
     */
    public static class ApnType {
        public static final String WIFI = "wifi";

        public static final String UNKNOW = "unknown";

        public static final String CMNET = "cmnet";

        public static final String CMWAP = "cmwap";

        public static final String G3NET = "g3net";

        public static final String G3WAP = "g3wap";

        public static final String UNINET = "uninet";

        public static final String UNIWAP = "uniwap";

        public static final String CTWAP = "ctwap";
        public static final String CTNET = "ctnet";


        /**
         * The test is a case-sensitive substring match: "cmwap" and "uniwap" give true, "cmnet"
         * and "CMWAP" give false, and null gives false.
         */
        public static boolean isWap(String apn) {
            if (apn == null) {
                return false;
            }
            return apn.contains("wap");
        }

    }

    /**
     * 判断网络类型是否为联通网络
     *
     * @param networkType
     * @return
     */
    public static boolean isUnicomeNetwork(int networkType) {
        boolean isUnicome = false;
        if (Logging.isDebugLogging()) {
            Logging.d("NetworkType", "network_type = " + networkType);
        }

        // Exactly three codes match: 3, 8 and 10. Every other code, including LTE 13, gives false.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UMTS: // 3
            case TelephonyManager.NETWORK_TYPE_HSDPA: // 8
            case TelephonyManager.NETWORK_TYPE_HSPA: // 10
                isUnicome = true;
                break;
            default:
        }
        return isUnicome;
    }
}
