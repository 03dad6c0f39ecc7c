/*
 * Answers questions about the currently active network using ConnectivityManager. Each public
 * method gets the active NetworkInfo through one private helper. That helper yields null when the
 * service is missing or the lookup throws, and the public methods treat null as having no network.
 */
package com.iflytek.common.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Requires the network to be connected, not just active, before its type is compared.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isDataNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static String getNetSubName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "unknown";
        }
        // Unlike the checks above, connection state is not tested here, so an active but
        // disconnected mobile network still reports its subtype name.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }

    public static String getApnType(Context context, boolean lowerCase) {
        NetworkInfo info = getActiveNetworkInfo(context);
        String apn;
        if (info == null) {
            apn = "none";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            apn = "wifi";
        } else {
            // For a mobile network the APN comes from the extra info; when that is absent the
            // result is "unknown", while having no active network gives "none".
            apn = info.getExtraInfo() == null ? "unknown" : info.getExtraInfo();
        }
        // Lower-casing uses the default locale.
        return lowerCase ? apn.toLowerCase() : apn;
    }
}
