/*
 * Sorts the active mobile connection into an ApnAccessorType. It first reads the access point name
 * from the active NetworkInfo's extra info and matches its prefix, then falls back on the SIM
 * operator code from SimInfoManager when no prefix matches.
 */
package com.iflytek.ys.core.util.system;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * 按当前移动网络的接入点名与运营商判断上网通道类型
 */
public class ApnManager {
    private final ConnectionManager mConnectionManager;
    private final SimInfoManager mSimInfoManager;

    public ApnManager(Context context, SimInfoManager simInfoManager) {
        mConnectionManager = new ConnectionManager(context);
        mSimInfoManager = simInfoManager;
    }

    public ApnAccessorType getAPNType() {
        NetworkInfo info = mConnectionManager.getActiveNetworkInfo();
        // No active network and no extra info both end as UNKNOWN.
        String apn = info == null ? null : info.getExtraInfo();
        if (apn == null) {
            return ApnAccessorType.UNKNOWN;
        }
        // Lower-casing lets prefixes match in any case, e.g. "3GWAP" becomes "3gwap" and returns
        // UNIWAP.
        apn = apn.toLowerCase();
        // Computed once and applied to whichever family matches, including the operator fallback
        // below.
        boolean wap = apn.contains("wap");
        if (apn.startsWith("cm")) {
            return wap ? ApnAccessorType.CMWAP : ApnAccessorType.CMNET;
        }
        if (apn.startsWith("uni") || apn.startsWith("3g")) {
            return wap ? ApnAccessorType.UNIWAP : ApnAccessorType.UNINET;
        }
        if (apn.startsWith("ct")) {
            return wap ? ApnAccessorType.CTWAP : ApnAccessorType.CTNET;
        }
        // Without a SimInfoManager the code is empty, matches neither prefix and ends at UNKNOWN.
        String operator = mSimInfoManager == null ? "" : mSimInfoManager.getSimOperator();
        if (operator.startsWith("46003") || operator.startsWith("46011")) {
            return wap ? ApnAccessorType.CTWAP : ApnAccessorType.CTNET;
        }
        return ApnAccessorType.UNKNOWN;
    }
}
