/*
 * Static entry point of the statistics SDK. Most calls write a debug trace when debug logging is
 * on, then forward to one shared LoggerImpl while holding the lock on Logger.class. That lock
 * serialises every forwarded call across threads, so a slow controller call holds up all other
 * Logger calls until it returns.
 */
package com.iflytek.statssdk;

import android.content.Context;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.control.LoggerImpl;
import com.iflytek.statssdk.env.ServerUrls;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.interfaces.IConfigChangeListener;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.statssdk.interfaces.IStatsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志SDK入口
 */
public class Logger {

    /**
     * Created when the class loads and shared by every static method; every access to it below
     * happens inside synchronized (Logger.class).
     */
    private static IStatsManager controller = new LoggerImpl();

    /**
     * 设置是否启用测试环境（线下环境）
     * 该接口不会触发SDK初始化。
     * @param isEnabled true为开启测试环境，false为关闭测试环境 。
     */
    public static void setDebugable(boolean isEnabled) {
        // Only flips a static flag in ServerUrls, without taking the Logger lock or touching the
        // controller, so it works whether or not init has run.
        ServerUrls.enabled = isEnabled;
    }

    public static void setLogSwitch(boolean enableLog) {
        if (Logging.isDebugLogging()) {
            Logging.setDebugLogging(enableLog);
        }
    }

    /**
     * <p>初始化日志系统</p>
     *
     * @param context         Context对象
     */
    public static void init(Context context, IStatsDataInterface iLogProcessNotify) {

        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "init()");
        }

        // Initialisation runs under the class lock, so concurrent init calls reach the controller
        // one at a time.
        synchronized (Logger.class) {
            controller.init(context, iLogProcessNotify);
        }
    }

    /**
     * <p>配置扩展参数</p>
     * <p>用于描述SDK运行时的额外参数信息，如App的软件版本信息等。  </p>
     *
     * @param extraParams 扩展参数信息Map对象
     */
    public static void setExtraParams(HashMap<String, String> extraParams) {

        // 异常分支
        if (extraParams == null || extraParams.isEmpty()) {
            // A null or empty map returns here without logging and without reaching the
            // controller.
            return;
        }

        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "setExtraParams(), extraParams is " + extraParams);
        }

        synchronized (Logger.class) {
            controller.setExtraParams(extraParams);
        }
    }

    /**
     * 添加配置变更监听类
     *
     * @param configChangeListener
     */
    public static void addConfigChangeListener(IConfigChangeListener configChangeListener, String key) {
        // A null listener is ignored; the key is passed through unchecked.
        if (configChangeListener == null) {
            return;
        }

        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "addConfigChangeListener(), " + configChangeListener);
        }

        synchronized (Logger.class) {
            controller.addConfigChangeListenerForKey(configChangeListener, key);
        }
    }

    /**
     * 移除配置变更监听类
     *
     * @param configChangeListener
     */
    public static void removeConfigChangeListener(IConfigChangeListener configChangeListener) {
        if (configChangeListener == null) {
            return;
        }

        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "removeConfigChangeListener(), " + configChangeListener);
        }

        synchronized (Logger.class) {
            controller.addConfigChangeListener(configChangeListener);
        }
    }

    /**
     * <p>获取uid</p>
     *
     * @return uid
     */
    public static String getUid() {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "getUid()");
        }

        synchronized (Logger.class) {
            // The uid comes straight from the controller, read under the same lock that guards
            // every other call.
            return controller.getUid();
        }
    }

    /**
     * <p>日志系统是否初始化成功</p>
     *
     * @return true（初始化成功），false（初始化失败）
     */
    public static boolean isLoggerInitCompleted() {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "isLoggerInitCompleted()");
        }

        synchronized (Logger.class) {
            // Reports the controller's own flag; this class keeps no init state of its own.
            return controller.isInitialized();
        }
    }

    /**
     * <p>该接口描述激活事件</p>
     */
    public static void onActiveEvent() {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "onActiveEvent()");
        }

        synchronized (Logger.class) {
            // Calls the one-argument overload with the event name "active". Java monitors are
            // reentrant, so taking the Logger lock again inside it does not deadlock.
            onActiveEvent("active");
        }
    }

    /**
     * <p>该接口描述激活事件</p>
     *
     * @param eventName
     */
    public static void onActiveEvent(String eventName) {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "onActiveEvent(), eventName is " + eventName);
        }

        synchronized (Logger.class) {
            // Any eventName, including null, is forwarded without a check.
            controller.onActiveEvent(eventName);
        }
    }

    /**
     * <p>上报统计事件</p>
     *
     * @param eventName
     * @param eventValue
     */
    public static void onStatsEvent(String eventName, int eventValue) {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "onStatsEvent()");
        }

        synchronized (Logger.class) {
            // The numeric value is forwarded as is, with no range check.
            controller.onStatsEvent(eventName, eventValue);
        }
    }

    /**
     * <p>统计自定义事件</p>
     *
     * @param typeId
     * @param eventId
     * @param eventMap
     */
    public static void onEvent(String typeId, String eventId, Map<String, String> eventMap) {
        // The typeId doubles as productType here, e.g. onEvent("t1", "e1", map) logs under product
        // "t1" and type "t1".
        onEvent(typeId, typeId, eventId, eventMap);
    }

    /**
     * <p>统计自定义事件</p>
     *
     * @param productType
     * @param typeId
     * @param eventId
     * @param eventMap
     */
    public static void onEvent(String productType, String typeId, String eventId, Map<String, String> eventMap) {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "onEvent()");
        }

        synchronized (Logger.class) {
            // Map events go to logEventWithMap, JSON events to logEventWithJson in the next
            // overload.
            controller.logEventWithMap(productType, typeId, eventId, eventMap);
        }
    }

    /**
     * <p>统计自定义事件</p>
     *
     * @param productType
     * @param typeId
     * @param eventId
     * @param eventJson
     */
    public static void onEvent(String productType, String typeId, String eventId, JSONObject eventJson) {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "onEvent()");
        }

        synchronized (Logger.class) {
            controller.logEventWithJson(productType, typeId, eventId, eventJson);
        }
    }

    /**
     * <p>统计自定义事件</p>
     *
     * @param typeId
     * @param eventId
     * @param eventList
     */
    public static void onEventList(String typeId, String eventId, String eventList) {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "onEventList()");
        }

        synchronized (Logger.class) {
            // The event list travels as one string and is forwarded as is.
            controller.logEvent(typeId, eventId, eventList);
        }
    }

    /**
     * <p>立即上传服务器</p>
     *
     * @param strategy
     */
    public static void upload(String strategy) {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "uploadLog()");
        }

        synchronized (Logger.class) {
            // The strategy string is handed over without any check here.
            controller.uploadLog(strategy);
        }
    }

    /**
     * <p>根据标记获取服务端下发的配置信息</p>
     * @param flag 标记
     * @return
     */
    public static List<Map> getConfigListByFlag(String flag) {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "getConfigListByFlag()");
        }

        synchronized (Logger.class) {
            // Returns whatever list the controller gives back; nothing is copied here.
            return controller.getConfigListByFlag(flag);
        }
    }

    /**
     * 释放方法
      */
    public static void release() {
        if (Logging.isDebugLogging()) {
            SdkLog.debug("Logger", "release()");
        }

        synchronized (Logger.class) {
            // Runs under the same lock, so it cannot interleave with an event or upload call in
            // progress.
            controller.release();
        }
    }

}
