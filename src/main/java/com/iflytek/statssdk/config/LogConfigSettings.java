/*
 * Holds the SDK's tunable logging parameters in one mutable object: timing intervals in
 * milliseconds, count and size limits, a retry policy, and per-log-type LogStructure and
 * LogOptions maps. initDefaults seeds the per-type maps, applyParam overwrites selected limits
 * from server key/value pairs, and the getters read the current values. The interval defaults are
 * int products widened to long; they fit, but a value beyond about 24.8 days would overflow
 * without an L suffix. No method here locks, so thread safety rests on the caller.
 */
package com.iflytek.statssdk.config;

import android.util.Pair;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.entity.options.LogStructure;
import com.iflytek.statssdk.log.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志参数配置类
 */
final class LogConfigSettings {

    // 1min
    private long shortInterval = 60 * 1000;
    // 0.5h
    private long mediumInterval = 1000 * 60 * 30;
    // 6h
    private long longInterval = 1000 * 60 * 60 * 6;

    // 内存最大保存文件数
    private int maxMemoryNum = 3;
    // 简单存储模式最大条数
    private int maxNum = 1000;
    // 定时存储间隔,3min
    private long timingStorageInterval = 1000 * 60 * 3;
    // 触发上传缓存池阈值
    private int triggerUploadNum = 10;

    // 定时上报间隔,30min
    private long uploadInterval = 1000 * 60 * 30;

    // 最小上报间隔,默认30秒
    private long minUploadInterval = 30 * 1000;

    /**
     * Fixed at 2 and never changed by applyParam or setRetryPolicy; it is separate from the count
     * held in retryPolicy.
     */
    private int retryCount = 2;

    // 限制上传间隔
    private long limitUploadInterval = 1000 * 10;

    // 唤醒间隔时间
    private long wakeupInterval = 20 * 1000;

    // 最大上传容量
    private int uploadCapacity = 100;

    // 最大流量使用
    private int maxDataTraffic = 20;

    // 存储创建最大时间间隔4h
    private long largeInterval = 1000 * 60 * 60 * 4;

    // 用于保存对应的参数
    private Map<String, LogStructure> logStructureMap = new HashMap<String, LogStructure>();

    /**
     * Null until setRetryPolicy runs; then holds the retry interval in milliseconds and the retry
     * count.
     */
    private Pair<Long, Integer> retryPolicy;

    // 保存在线参数
    private Map<String, LogOptions> logOptionsMap;

    // 定时存储间隔
    private long timelyInterval = 60 * 1000 * 120;

    // 流量统计间隔
    private long trafficInterval = 60 * 1000 * 10;

    // 默认采样率
    private double sampleRate = 0.7;

    /**
     * Registers entries for the built-in log types. The maps are not cleared first, so calling
     * this again replaces these keys but keeps any others.
     */
    final void initDefaults() {
        // These five types get only a LogStructure here, with the whitelist flag false and no
        // LogOptions, so getLogOptions returns null for them until one is set.
        LogStructure log = new LogStructure(1, false);
        logStructureMap.put("oplog", log);
        log = new LogStructure(1, false);
        logStructureMap.put("voicelog", log);
        log = new LogStructure(1, false);
        logStructureMap.put("errorlog", log);
        log = new LogStructure(5, false);
        logStructureMap.put("monitorlog", log);
        log = new LogStructure(2, false);
        logStructureMap.put("statlog", log);

        // One LogOptions object with timely strategy 1 is registered under all ten types below, so
        // they share the same instance.
        LogOptions logOptions = new LogOptions.Builder().setTimelyStrategy(1).build();

        putLogStructure("mmlog", new LogStructure(1, true));
        setLogOptions("mmlog", logOptions);
        putLogStructure("vitallog", new LogStructure(1, true));
        setLogOptions("vitallog", logOptions);
        putLogStructure("atlog", new LogStructure(1, true));
        setLogOptions("atlog", logOptions);
        putLogStructure("metriclog", new LogStructure(1, true));
        setLogOptions("metriclog", logOptions);
        putLogStructure("httptrans", new LogStructure(1, true));
        setLogOptions("httptrans", logOptions);
        putLogStructure("httperrors", new LogStructure(1, true));
        setLogOptions("httperrors", logOptions);
        putLogStructure("bilog", new LogStructure(1, true));
        setLogOptions("bilog", logOptions);
        putLogStructure("afslog", new LogStructure(1, true));
        setLogOptions("afslog", logOptions);
        putLogStructure("lklog", new LogStructure(1, true));
        setLogOptions("lklog", logOptions);
        putLogStructure("smlog", new LogStructure(1, true));
        setLogOptions("smlog", logOptions);

        log = new LogStructure(1, true);
        // The crash log type gets its own options, which add importance strategy 2 to timely
        // strategy 1.
        logStructureMap.put("crashlognew", log);

        logOptions = new LogOptions.Builder().
                setImportanceStrategy(2).
                setTimelyStrategy(1).
                build();
        setLogOptions("crashlognew", logOptions);
    }

    final int getMaxMemoryNum() {
        return maxMemoryNum;
    }

    final int getMaxNum() {
        return maxNum;
    }

    final int getBatchMaxNum() {
        // Derived from maxNum, so it follows applyParam: the default 1000 gives 5000, and
        // "max_num" = "200" gives 1000.
        return maxNum * 5;
    }

    final int getTriggerUploadNum() {
        return triggerUploadNum;
    }

    final long getUploadInterval() {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("statssdk_", "mPeriodCheckUploadInterval: " + uploadInterval);
        }
        return uploadInterval;
    }

    final int getMaxDataTraffic() {
        return maxDataTraffic;
    }

    final void setMaxDataTraffic(int traffic) {
        this.maxDataTraffic = traffic;
    }

    final LogStructure getLogStructure(String type) {
        return logStructureMap.get(type);
    }

    /**
     * An existing entry is returned unchanged even if its whitelist flag differs from isWhiteList;
     * only a missing type gets a new LogStructure(1, isWhiteList).
     */
    final LogStructure getOrCreateLogStructure(String type, boolean isWhiteList) {
        if (!logStructureMap.containsKey(type)) {
            putLogStructure(type, new LogStructure(1, isWhiteList));
        }
        return logStructureMap.get(type);
    }

    private void putLogStructure(final String key, final LogStructure struct) {
        logStructureMap.put(key, struct);
    }

    final LogOptions getLogOptions(String type) {
        // The map is created lazily here as well as in setLogOptions; an unknown type returns null
        // rather than a default.
        if (logOptionsMap == null) {
            logOptionsMap = new HashMap<String, LogOptions>();
        }
        return logOptionsMap.get(type);
    }

    final void setLogOptions(String type, LogOptions options) {
        if (logOptionsMap == null) {
            logOptionsMap = new HashMap<String, LogOptions>();
        }
        logOptionsMap.put(type, options);
    }

    final long getShortInterval() {
        return shortInterval;
    }

    final long getMediumInterval() {
        return mediumInterval;
    }

    final long getLongInterval() {
        return longInterval;
    }

    final long getTimingStorageInterval() {
        return timingStorageInterval;
    }

    final int getUploadCapacity() {
        return uploadCapacity;
    }

    final long getLargeInterval() {
        return largeInterval;
    }

    final long getLimitUploadInterval() {
        return limitUploadInterval;
    }

    final double getSampleRate() {
        return sampleRate;
    }

    final long getWakeupInterval() {
        return wakeupInterval;
    }

    final long getMinUploadInterval() {
        return minUploadInterval;
    }

    /**
     * Only these eight keys are recognised, and any other key is ignored. A value that does not
     * parse, including null, keeps the current setting. Parsed values are stored without range
     * checks, so "0" or a negative number is accepted.
     */
    final void applyParam(String key, String value) {
        if ("max_memory_num".equals(key)) {
            maxMemoryNum = parseIntOr(value, maxMemoryNum);
        } else if ("max_num".equals(key)) {
            maxNum = parseIntOr(value, maxNum);
        } else if ("timing_storage_interval".equals(key)) {
            timingStorageInterval = parseLongOr(value, timingStorageInterval);
        } else if ("trigger_upload_num".equals(key)) {
            triggerUploadNum = parseIntOr(value, triggerUploadNum);
        } else if ("upload_interval".equals(key)) {
            if (Logging.isDebugLogging()) {
                SdkLog.debug("statssdk_", ">>>>>>upload_interval value: " + value);
            }
            uploadInterval = parseLongOr(value, uploadInterval);
        } else if ("limit_upload_interval".equals(key)) {
            limitUploadInterval = parseLongOr(value, limitUploadInterval);
        } else if ("upload_capacity".equals(key)) {
            uploadCapacity = parseIntOr(value, uploadCapacity);
        } else if ("max_data_traffic".equals(key)) {
            maxDataTraffic = parseIntOr(value, maxDataTraffic);
        }
    }

    private static int parseIntOr(String value, int def) {
        try {
            // Integer.parseInt throws NumberFormatException for null, blank or out-of-range text,
            // and the catch falls back to def; e.g. "12a" keeps the old value.
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return def;
        }
    }

    private static long parseLongOr(String value, long def) {
        try {
            return Long.parseLong(value);
        } catch (Exception ex) {
            return def;
        }
    }

    final void setRetryPolicy(int interval, int count) {
        // The interval is raised to at least 5 seconds and converted to milliseconds, and the
        // count is capped at 5: (2, 8) gives (5000, 5) and (30, 3) gives (30000, 3). A negative
        // count is not raised.
        int intervalResult = interval < 5 ? 5 : interval;
        long intervalMills = intervalResult * 1000L;
        int countResult = count > 5 ? 5 : count;
        retryPolicy = new Pair<Long, Integer>(intervalMills, countResult);
    }

    final Pair<Long, Integer> getRetryPolicy() {
        return retryPolicy;
    }

    final int getRetryCount() {
        return retryCount;
    }

    final long getTrafficInterval() {
        return trafficInterval;
    }

    final long getTimelyInterval() {
        return timelyInterval;
    }
}
