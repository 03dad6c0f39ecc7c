package com.iflytek.dripdevicebinding.a.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Active network lookups.
 */
public class NetworkUtils2 {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Type name of the active network of the running application, or null when there is none.
     */
    public static String getNetType() {
        Context context = null;
        try {
            // Gets the application through reflection on ActivityThread.currentApplication. Any
            // failure leaves context null, and the method then returns null.
            context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception ignored) {
        }
        NetworkInfo info = activeNetwork(context);
        // getTypeName gives names such as "WIFI" or "MOBILE".
        return info == null ? null : info.getTypeName();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wifi that is still connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @param subType true for the mobile subtype (e.g. "LTE"), false for the type ("MOBILE")
     * @return "" without an active network
     */
    public static String getNetworkTypeName(Context context, boolean subType) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        String name = subType ? info.getSubtypeName() : info.getTypeName();
        return name == null ? "" : name;
    }
}
