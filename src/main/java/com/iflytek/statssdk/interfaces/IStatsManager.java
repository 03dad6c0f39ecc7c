package com.iflytek.statssdk.interfaces;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志搜集接口
 */

public interface IStatsManager{

    /**
     * 初始化
     */
    void init(Context context, IStatsDataInterface dataInterface);

    /**
     * 是否初始化完成
     */
    boolean isInitialized();

    /**
     * log
     */
    void logEvent(String eventType, String controlCode, String logData);

    /**
     * log
     */
    void logEventWithMap(String eventType, String controlCode, String logData, Map<String, String> map);

    /**
     * log
     * @param version 日志版本
     */
    void logEventWithJson(String version, String eventType, String controlCode, JSONObject logData);

    /**
     * 添加配置监听
     */
    void addConfigChangeListener(IConfigChangeListener listener);

    /**
     * 添加配置监听
     */
    void addConfigChangeListenerForKey(IConfigChangeListener listener, String key);

    /**
     * 设置配置信息
     */
    void setConfigMap(Map<String, String> configMap);

    /**
     * 设置配置信息
     */
    void setIntConfig(String key, int value);

    /**
     * 设置渠道信息
     */
    void setChannel(String channel);

    /**
     * 设置uid
     */
    void setUid(String uid);

    /**
     * 获取uid
     */
    String getUid();

    /**
     * 立即上传
     */
    void flush();

    /**
     * 查询日志
     */
    List<Map> queryLogs(String eventType);
}
