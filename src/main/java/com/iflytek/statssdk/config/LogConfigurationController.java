/*
 * Static front for the logging configuration. It owns one LogConfigSettings, the ConfigTable that
 * persists server configs, and a map of raw server parameters grouped by type and code. init
 * creates and registers the table, seeds defaults and replays stored configs. updateLogOptions
 * then applies each new server batch, either into settings or into the raw map, and optionally
 * persists it. The settings object exists from class load, so getters work before init, but
 * configStorage stays null until init runs.
 */
package com.iflytek.statssdk.config;

import android.text.TextUtils;
import android.util.Pair;

import com.iflytek.common.util.data.StringUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.entity.options.LogStructure;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.storage.config.ConfigTable;
import com.iflytek.statssdk.storage.db.StorageManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 配置参数获取和设置类
 */
public final class LogConfigurationController {

    private static LogConfigSettings settings;

    private static ConfigTable configStorage;

    /**
     * Maps type to code to key to value. Only type "1" entries other than log_global land here,
     * and the flag lookups below read only type "1".
     */
    private static Map<String, Map<String, Map<String, String>>> paramsByType;

    static {
        settings = new LogConfigSettings();
        paramsByType = new HashMap<String, Map<String, Map<String, String>>>();
    }

    public static void init() {
        configStorage = new ConfigTable("config");
        StorageManager2.getInstance().addTable(configStorage);

        // Defaults are applied before the two null checks below, because initDefaults gives
        // monitorlog and statlog a LogStructure but no LogOptions.
        settings.initDefaults();

        if (settings.getLogOptions("monitorlog") == null) {
            // Monitor logs default to switch 0, importance strategy 2 and timely strategy 1.
            LogOptions logOptions = new LogOptions.Builder().
                    setLogSwitch(0).
                    setImportanceStrategy(2).
                    setTimelyStrategy(1).
                    build();
            settings.setLogOptions("monitorlog", logOptions);
        }

        if (settings.getLogOptions("statlog") == null) {
            LogOptions logOptions = new LogOptions.Builder().build();
            settings.setLogOptions("statlog", logOptions);
        }

        // Stored configs are replayed with persist false, so the table that was just read is not
        // cleared and rewritten.
        List<ActiveProtos.ParamConf> paramConfs = configStorage.queryConfigs();
        updateLogOptions(paramConfs, false);
    }

    /**
     * Plain getters like this read settings without the class lock that updateLogOptions holds
     * while writing.
     */
    public static int getMaxMemoryNum() {
        return settings.getMaxMemoryNum();
    }

    public static int getMaxNum() {
        return settings.getMaxNum();
    }

    public static int getBatchMaxNum() {
        return settings.getBatchMaxNum();
    }

    public static int getTriggerUploadNum() {
        return settings.getTriggerUploadNum();
    }

    public static long getUploadInterval() {
        return settings.getUploadInterval();
    }

    public static long getWakeupInterval() {
        return settings.getWakeupInterval();
    }

    public static long getMinUploadInterval() {
        return settings.getMinUploadInterval();
    }

    public static int getMaxDataTraffic() {
        return settings.getMaxDataTraffic();
    }

    public static long getShortInterval() {
        return settings.getShortInterval();
    }

    public static long getMediumInterval() {
        return settings.getMediumInterval();
    }

    public static long getLongInterval() {
        return settings.getLongInterval();
    }

    public static long getTimingStorageInterval() {
        return settings.getTimingStorageInterval();
    }

    public static int getUploadCapacity() {
        return settings.getUploadCapacity();
    }

    public static long getLargeInterval() {
        return settings.getLargeInterval();
    }

    public static double getSampleRate() {
        return settings.getSampleRate();
    }

    public static long getLimitUploadInterval() {
        return settings.getLimitUploadInterval();
    }

    public static LogStructure getLogStructure(String type) {
        return settings.getLogStructure(type);
    }

    public static LogStructure getOrCreateLogStructure(String type, boolean isWhiteList) {
        return settings.getOrCreateLogStructure(type, isWhiteList);
    }

    static void setLogOptions(String type, LogOptions logOptions) {
        settings.setLogOptions(type, logOptions);
    }

    public static LogOptions getLogOptions(String type) {
        LogOptions option = settings.getLogOptions(type);
        // Never returns null: a missing type gets a default LogOptions that is also stored, so
        // later calls return that same object.
        if (option == null) {
            option = new LogOptions.Builder().build();
            settings.setLogOptions(type, option);
        }
        return option;
    }

    /**
     * 处理配置参数
     * @param configs
     * @param persist 是否存储到数据库
     */
    public synchronized static void updateLogOptions(List<ActiveProtos.ParamConf> configs, boolean persist) {

        if (Logging.isDebugLogging()) {
            SdkLog.debug("LogConfigurationController", "updateLogOptions()");
        }

        // A null or empty batch returns before the persist step, so the stored table keeps its
        // previous contents.
        if (configs == null || configs.isEmpty()) {

            if (Logging.isDebugLogging()) {
                SdkLog.debug("LogConfigurationController", "updateLogOptions()，configs is null!");
            }

            return;
        }

        // Types other than "1" and "2" are skipped in this loop but are still persisted below with
        // the rest of the list.
        for (ActiveProtos.ParamConf config : configs) {

            String type = config.type;
            String code = config.code;
            List<CommonProtos.Entry> entries = Arrays.asList(config.ctrls);

            if ("1".equals(type)) {

                // 处理配置项
                if ("log_global".equals(code)) {

                    if (Logging.isDebugLogging()) {
                        SdkLog.debug("LogConfigurationController", "processLogGlobalConfig()");
                    }
                    for (CommonProtos.Entry entry : entries) {
                        // Each global entry goes through applyParam, which ignores unknown keys
                        // and unparsable values.
                        settings.applyParam(entry.key, entry.value);
                    }
                } else {

                    storeParams(type, code, entries);
                }
            } else if ("2".equals(type)) {

                // 处理开关
                if (Logging.isDebugLogging()) {
                    SdkLog.debug("LogConfigurationController", "processControlCodeConfig(), controlCode is " + code);
                }
                // These are the defaults for keys absent from the batch; all three setters below
                // are called with whatever values result.
                int logSwitch = -1;
                int importance = 0;
                int timely = 0;
                for (CommonProtos.Entry entry : entries) {
                    try {
                        String key = entry.key;
                        // A non-numeric value throws here and only that entry is skipped; e.g.
                        // switch=1, timely=abc gives switch 1, importance 0, timely 0.
                        int value = Integer.parseInt(entry.value);
                        if ("switch".equals(key)) {
                            logSwitch = value;
                        } else if ("importance".equals(key)) {
                            importance = value;
                        } else if ("timely".equals(key)) {
                            timely = value;
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Built from the type's current options via getLogOptions, which first creates a
                // default if none exists.
                LogOptions newOption = getLogOptions(code).newBuilder().
                        setLogSwitch(logSwitch).
                        setImportanceStrategy(importance).
                        setTimelyStrategy(timely).
                        build();
                settings.setLogOptions(code, newOption);
            }
        }

        if (persist) {
            // Clearing first means the table holds only the latest batch, not a merge with older
            // ones; this step needs init to have set configStorage.
            configStorage.clear();
            configStorage.insertConfigs(configs);
        }
    }

    /**
     * Called only from updateLogOptions, which already holds the class lock; because this method
     * is also synchronized, it re-enters that lock.
     */
    private static synchronized void storeParams(String type, String code, List<CommonProtos.Entry> entries) {
        Map<String, Map<String, String>> typeParams = paramsByType.get(type);
        if (typeParams == null) {
            typeParams = new HashMap<String, Map<String, String>>();
            paramsByType.put(type, typeParams);
        }

        // An empty code falls back to the type, e.g. code "" under type "1" is stored under "1".
        code = StringUtils.isEmpty(code) ? type : code;

        Map<String, String> paramsByCode = null;
        {
            paramsByCode = new HashMap<String, String>();
            for (CommonProtos.Entry entry : entries) {
                paramsByCode.put(entry.key, entry.value);
            }
        }
        // A fresh map replaces any earlier one for the same code; within one batch, a repeated key
        // keeps its last value.
        typeParams.put(code, paramsByCode);
    }

    static void setMaxDataTraffic(int traffic) {
        settings.setMaxDataTraffic(traffic);
    }

    static void setRetryPolicy(int interval, int count) {
        settings.setRetryPolicy(interval, count);
    }

    public static Pair<Long, Integer> getRetryPolicy() {
        return settings.getRetryPolicy();
    }

    public static int getRetryCount() {
        return settings.getRetryCount();
    }

    public static long getTimelyInterval() {
        return settings.getTimelyInterval();
    }

    public static long getTrafficInterval() {
        return settings.getTrafficInterval();
    }

    /**
     * 根据标记获取服务端下发的配置
     * @param flag
     * @return
     */
    public synchronized static List<Map> getConfigListByFlag(String flag) {

        Map<String, Map<String, String>> param = paramsByType.get("1");
        List<Map> configList = new ArrayList<Map>();

        // Returns an empty list, never null, when there are no type "1" params or the flag is
        // empty.
        if (param == null || TextUtils.isEmpty(flag)) {
            return configList;
        }

        final Collection<Map<String, String>> maps = param.values();
        for (Map<String, String> map : maps) {

            // Matches the entry's "flag" value case-insensitively; maps without a "flag" key never
            // match.
            if (!flag.equalsIgnoreCase(map.get("flag"))) {
                continue;
            }

            // Each match is copied, so callers can change the result without touching the stored
            // params. The order follows HashMap iteration and is not fixed.
            HashMap<String, String> subParam = new HashMap<String, String>(map);
            configList.add(subParam);
        }
        return configList;
    }

    public synchronized static Map getConfigMapByFlags(Set<String> flagSet) {

        Map<String, Map<String, String>> param = paramsByType.get("1");
        Map resultMap = new HashMap();

        // Unlike getConfigListByFlag, this returns null rather than an empty result when there are
        // no params or no flags.
        if ((null == param) || (flagSet == null) || flagSet.isEmpty()) {
            resultMap = null;
            return resultMap;
        }

        for (String flag : flagSet) {

            List<Map> configList = new ArrayList<Map>();

            final Collection<Map<String, String>> maps = param.values();
            for (Map<String, String> map : maps) {

                if (!flag.equalsIgnoreCase(map.get("flag"))) {
                    continue;
                }

                HashMap<String, String> subParam = new HashMap<String, String>(map);
                configList.add(subParam);
            }

            // Flags with no match are left out, e.g. flags {"a","b"} with one stored map flagged
            // "A" give {"a": [copy of that map]}.
            if (!configList.isEmpty()) {
                resultMap.put(flag, configList);
            }
        }
        return resultMap;
    }
}
