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
    void logEvent(String eventType, String controlCode, String jsonArrayLog);

    /**
     * log
     */
    void logEventWithMap(String eventType, String controlCode, String eventName, Map<String, String> parameters);

    /**
     * log
     */
    void logEventWithJson(String eventType, String controlCode, String eventName, JSONObject jsonParameters);

    /**
     * 添加配置监听
     */
    void addConfigChangeListener(IConfigChangeListener listener);

    /**
     * 添加配置监听
     */
    void addConfigChangeListenerForKey(IConfigChangeListener listener, String key);

    /**
     * 配置扩展参数
     */
    void setExtraParams(Map<String, String> extraParams);

    /**
     * 上报统计事件
     */
    void onStatsEvent(String eventName, int count);

    /**
     * 立即上传服务器
     */
    void uploadLog(String eventType);

    /**
     * 上报激活事件
     */
    void onActiveEvent(String eventName);

    /**
     * 获取uid
     */
    String getUid();

    /**
     * 释放方法
     */
    void release();

    /**
     * 根据标记获取服务端下发的配置信息
     */
    List<Map> getConfigListByFlag(String flag);
}
