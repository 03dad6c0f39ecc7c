/*
 * Wraps the system ConnectivityManager, reporting no active network when the service is
 * unavailable, and exposes the active NetworkInfo and its type.
 */
package com.iflytek.ys.core.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络连接信息
 */
public class ConnectionManager {
    private final ConnectivityManager mConnectivityManager;

    public ConnectionManager(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public NetworkInfo getActiveNetworkInfo() {
        return mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
    }

    /**
     * @return {@link ConnectivityManager} 的网络类型，无连接时为 -1
     */
    public int getCurrentNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // -1 covers both a missing service and no active connection.
        return info == null ? -1 : info.getType();
    }
}
