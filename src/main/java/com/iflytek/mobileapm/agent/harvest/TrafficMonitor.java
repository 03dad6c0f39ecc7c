/*
 * Tracks how many bytes the agent has uploaded today, separately for Wi-Fi and mobile networks,
 * and decides from those daily totals whether the limit for the current network is reached.
 * addUploadTraffic adds each upload's size to the counter for the active network and persists it
 * with a timestamp in a preference store. The daily reset happens lazily in
 * getUploadTrafficsToday: when the stored timestamp is not today, that network's counter is zeroed
 * in memory and in storage. updateStrategy lets server strategy replace the default limits with
 * positive values. The context comes from ApmController on every call, so its absence is checked
 * each time.
 */
package com.iflytek.mobileapm.agent.harvest;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.iflytek.common.util.log.Logging;
import com.iflytek.common.util.system.NetworkUtils;
import com.iflytek.mobileapm.agent.strategy.StrategyListener;

public final class TrafficMonitor implements StrategyListener {
    private static final String TAG = "mobileapm_TrafficMonitor";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Daily limits in bytes: 1,048,576 for Wi-Fi and 512,000 for mobile, used until a strategy
     * supplies positive replacements.
     */
    private static final long DEFAULT_WIFI_LIMIT = 1024 * 1024;
    private static final long DEFAULT_MOBILE_LIMIT = 500 * 1024;

    private long mobileLimit = DEFAULT_MOBILE_LIMIT;
    private long wifiLimit = DEFAULT_WIFI_LIMIT;

    /**
     * Each key ends with the current process name, so every process keeps its own counters in the
     * shared store.
     */
    private final String wifiUsageKey = "upload_traffics_today_by_wifi" + com.iflytek.mobileapm.agent.utils.ProcessTags.getProcessName(android.os.Process.myPid(), com.iflytek.mobileapm.agent.control.ApmController.getInstance().getContext());
    private final String wifiLastUploadKey = "last_upload_time_by_wifi" + com.iflytek.mobileapm.agent.utils.ProcessTags.getProcessName(android.os.Process.myPid(), com.iflytek.mobileapm.agent.control.ApmController.getInstance().getContext());
    private final String mobileUsageKey = "upload_traffics_today_by_mobile" + com.iflytek.mobileapm.agent.utils.ProcessTags.getProcessName(android.os.Process.myPid(), com.iflytek.mobileapm.agent.control.ApmController.getInstance().getContext());
    private final String mobileLastUploadKey = "last_upload_time_by_mobile" + com.iflytek.mobileapm.agent.utils.ProcessTags.getProcessName(android.os.Process.myPid(), com.iflytek.mobileapm.agent.control.ApmController.getInstance().getContext());

    private com.iflytek.mobileapm.agent.utils.pref.PrefStore preferences = com.iflytek.mobileapm.agent.utils.pref.PrefStoreFactory.getStore(com.iflytek.mobileapm.agent.control.ApmController.getInstance().getContext(), "sp_traffic_use", false);

    /**
     * Java runs field initializers in textual order, so the keys and preferences above must stay
     * declared before these two fields; getUploadTrafficsToday reads them and may already reset a
     * stale counter here.
     */
    private long wifiUsage = getWifiUsageToday();

    private long mobileUsage = getMobileUsageToday();

    TrafficMonitor() {
        if (Logging.isDebugLogging()) {
            Logging.e(TAG, "today-->  wifi use : " + wifiUsage + "  mobile use : " + mobileUsage);
        }
    }

    /**
     * Does not check the day. A counter from yesterday keeps growing until the next
     * getUploadTrafficsToday call sees the stale timestamp and zeroes it.
     */
    public final void addUploadTraffic(long size) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "current upload size :" + size);
        }

        Context context = com.iflytek.mobileapm.agent.control.ApmController.getInstance().getContext();
        // Without a context the network type is unknown, so the size is not counted at all.
        if (null == context) {
            return;
        }

        if (NetworkUtils.isWifiNetworkType(context)) {
            wifiUsage += size;

            preferences.putLong(wifiUsageKey, wifiUsage);
            preferences.putLong(wifiLastUploadKey, System.currentTimeMillis());
        } else {
            mobileUsage += size;

            preferences.putLong(mobileUsageKey, mobileUsage);
            preferences.putLong(mobileLastUploadKey, System.currentTimeMillis());
        }
    }


    // Returns true once today's upload traffic on the current network has reached its limit,
    // and also when no context is available.
    public final boolean canUpload() {
        boolean can = true;
        Context context = com.iflytek.mobileapm.agent.control.ApmController.getInstance().getContext();
        if (null == context) {
            return can;
        }

        if (NetworkUtils.isWifiNetworkType(context)) {
            // Re-reads the stored total, which also applies the daily reset. For example, a Wi-Fi
            // total of 1,100,000 bytes against the default 1,048,576 gives true, and after
            // midnight the total reads as 0 and gives false.
            can = getUploadTrafficsToday(true) >= wifiLimit;
        } else {
            can = getUploadTrafficsToday(false) >= mobileLimit;
        }

        return can;
    }

    @Override
    public final void updateStrategy(Bundle strategy) {

        if (null == strategy) {
            return;
        }

        // A missing key yields -1, and zero or negative values are ignored, so the current limit
        // stays in force.
        long mobileTraffic = strategy.getLong("klmmt", -1);
        if (-1 != mobileTraffic && mobileTraffic > 0) {
            this.mobileLimit = mobileTraffic;
        }

        long wifiTraffic = strategy.getLong("klwmt", -1);
        if (0 != wifiTraffic && wifiTraffic > 0) {
            this.wifiLimit = wifiTraffic;
        }

        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "strategy update! mobile traffic limit <" + mobileLimit
                    + " b> wifi traffic limit <" + wifiLimit + " b>");
        }
    }


    private long getWifiUsageToday() {
        return getUploadTrafficsToday(true);
    }


    private long getMobileUsageToday() {
        return getUploadTrafficsToday(false);
    }


    /**
     * Reads the persisted counter and last-upload time; if the read throws, both stay 0. A time of
     * 0, meaning no upload yet, does not count as today, so the first call stores a zero counter
     * stamped with the current time.
     */
    private long getUploadTrafficsToday(boolean isWifi) {
        String usageKey = isWifi ? wifiUsageKey : mobileUsageKey;
        final String lastUploadKey = isWifi ? wifiLastUploadKey : mobileLastUploadKey;

        long uploadTraffics = 0;
        long lastUploadTime = 0;

        try {
            uploadTraffics = preferences.getLong(usageKey);
            lastUploadTime = preferences.getLong(lastUploadKey);
        } catch (Throwable e) {
            if (Logging.isDebugLogging()) {
                Logging.e(TAG, "getUploadTrafficsToday error", e);
            }
        }

        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "uploadTraffics:" + uploadTraffics + "  lastUploadTime: " + lastUploadTime);
        }

        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "net:, " + (isWifi ? "<wifi>" : "<mobile>") + ", current use: <"
                    + uploadTraffics + "b>  limit: <" + (isWifi ? wifiLimit : mobileLimit)
                    + "b> , last upload time: <"
                    + DateFormat.format(DATE_FORMAT, lastUploadTime) + ">,current  data:<"
                    + DateFormat.format(DATE_FORMAT, System.currentTimeMillis()) + ">");
        }

        // DateUtils.isToday compares against the device's local calendar day, so a time-zone or
        // clock change can trigger or skip a reset.
        boolean today = DateUtils.isToday(lastUploadTime);
        if (!today) {
            if (Logging.isDebugLogging()) {
                Logging.e(TAG, ">>>>>>>>>跨天重置上传流量>>>>>>>>" + (isWifi ? "wifi" : "mobile"));
            }

            if (isWifi) {
                wifiUsage = 0;
            } else {
                mobileUsage = 0;
            }

            // Stamping the current time marks the reset as done, so later calls on the same day
            // return the stored counter instead of resetting again.
            preferences.putLong(usageKey, 0L);
            preferences.putLong(lastUploadKey, System.currentTimeMillis());
        }

        // Returns 0 after a reset even though uploadTraffics still holds the old stored value.
        return today ? uploadTraffics : 0;
    }
}
