/*
 * Implements the public stats API. Each logging call is validated, then either cached through
 * cacheCall or packed into a Bundle under a message code and handed to dispatchMessage. init must
 * run first: it takes the application context, decides multi-process mode, registers a broadcast
 * receiver, dispatches an init message and replays the cached calls. In multi-process mode,
 * messages wait in pendingMessages while the service is unbound and are drained by
 * processCacheMessage; a RemoteException re-queues the message and starts a rebind. Config-change
 * listeners are kept in configListeners and fed either directly from LogConfigurationController or
 * through a callback registered on the service.
 */
package com.iflytek.statssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.common.util.data.StringUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.interfaces.IConfigChangeListener;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.statssdk.interfaces.IStatsManager;
import com.iflytek.statssdk.interfaces.IStatsStartListener;
import com.iflytek.statssdk.log.ArrayUtils2;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.sync.IConfigChangeCallback;
import com.iflytek.statssdk.sync.IProcessSyncInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls made before init are cached, up to 20, and replayed afterwards. Once initialized, each
 * call becomes a Message. That Message goes either to the bound LogService, when running in
 * multi-process mode, or to a local LogHandler.
 */
public final class LoggerImpl
        implements IStatsStartListener, IStatsManager {

    private static final String TAG = "LoggerImpl";

    /**
     * Tags for cached calls. Each is stored as the first element of a cached array and switched on
     * in replayCachedCalls; INIT_INIT marks an onActiveEvent call, not init itself.
     */
    private static final int INIT_INIT = 1;

    private static final int INIT_SET_CONFIG = 0;

    private static final int INIT_ADD_EVENT = 2;

    private static final int INIT_LOG_EVENT = 3;

    private static final int INIT_UPLOAD_LOG = 4;

    private static final int INIT_UPLOAD_LOG2 = 5;

    private static final int INIT_ADD_CONFIG_CHANGE_LISTENER_FOR_KEY = 6;

    private static final int INIT_ADD_CONFIG_CHANGE_LISTENER = 7;

    /**
     * Cap on pendingCalls; any call past it before init is discarded without notice.
     */
    private static final int MAX_PRE_INIT_CALL_COUNT = 20;

    /**
     * Messages waiting for the bound service; created lazily by enqueuePending as a
     * ConcurrentLinkedQueue.
     */
    Queue<Message> pendingMessages;

    /**
     * Used only in single-process mode; built on the first dispatch.
     */
    private LogHandler fallbackHandler;

    private boolean multiProcess = false;

    private boolean initialized = false;

    /**
     * Guards registration so the receiver is registered at most once and unregistered only if
     * registered.
     */
    private boolean receiverRegistered;

    /**
     * Maps each listener to the config key it asked for; a listener keeps its first key.
     */
    Map<IConfigChangeListener, String> configListeners;

    /**
     * Package-private and never assigned by this class; every call on it here is preceded by a
     * null check.
     */
    IProcessSyncInterface logService;

    private Context context;

    /**
     * The cache is static, so calls made before init are kept across instances until one instance
     * replays and clears them.
     */
    private static ArrayList<Object[]> pendingCalls;


    /**
     * Volatile, so a change made on another thread is seen by dispatchMessage's check; this class
     * only clears it, in release.
     */
    volatile boolean serviceBound = false;


    IConfigChangeCallback configCallback;

    /**
     * Keys requested while logService was null in multi-process mode; this class only adds to it.
     */
    Set<String> pendingConfigKeys;
    IStatsDataInterface dataInterface;
    private ServiceConnection serviceConnection = new LoggerServiceConnection(this);

    private BroadcastReceiver eventReceiver = new LogEventReceiver(this);

    // 将服务绑定前缓存的消息依次发送给log服务
    void processCacheMessage() {
        if (Logging.isDebugLogging()) {
            SdkLog.debug(TAG, "processCacheMessage()");
        }
        // Messages are polled one at a time. A message that fails to send is re-offered to the
        // same queue and waits for the next flush, since only the messages present at the start
        // are sent in one pass.
        if (pendingMessages != null && !pendingMessages.isEmpty()) {
            // E.g. three queued messages where only the second fails: after the pass the queue
            // holds just that second message.
            int count = pendingMessages.size();
            while (count-- > 0 && !pendingMessages.isEmpty()) {
                sendToService(pendingMessages.poll());
            }
        }
    }

    private void sendToService(Message msg) {
        if (Logging.isDebugLogging()) {
            SdkLog.debug(TAG, "sendMessage()");
        }
        // Locks on this instance, the same lock used by the config-listener add and remove paths.
        synchronized (this) {
            // With a null message or no service the call does nothing; the message is neither sent
            // nor queued.
            if (null != msg && null != logService) {
                try {
                    // The real-time flag is pushed before every message, so a change in
                    // dataInterface reaches the service on the next send.
                    if (dataInterface != null) {
                        logService.setActiveLogRealTime(dataInterface.isActiveLogRealTime());
                    }
                    logService.sendMessage(msg);
                } catch (RemoteException e) {
                    if (Logging.isDebugLogging()) {
                        SdkLog.debug(TAG, "collect log exception", e);
                    }
                    // On failure the message goes back to the pending queue and a rebind is
                    // started.
                    enqueuePending(msg);

                    bindLogService(context);
                }
            }
        }
    }

    private void bindLogService(Context context) {
        if (Logging.isDebugLogging()) {
            SdkLog.debug(TAG, "bindLogService()");
        }

        if (context != null) {
            // Explicit intent for LogService with BIND_AUTO_CREATE, so binding also creates the
            // service if it is not running.
            final Intent intent = new Intent(context, LogService.class);
            // A null context, before init, means nothing is bound.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void enqueuePending(Message mMessagge) {
        if (pendingMessages == null) {
            pendingMessages = new ConcurrentLinkedQueue<Message>();
        }
        pendingMessages.offer(mMessagge);
    }

    // 检查必要的参数是否为空，发送消息
    private void dispatchMessage(Message message) {
        if (null != message) {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG, "checkAndSendMessage(), what is " + message.what);
            }
            // The route follows the multiProcess flag set in init. Unbound: queue first, then
            // bind, so the message is sent once processCacheMessage runs.
            if (multiProcess) {
                // 如果log服务没有绑定，先将msg加入队列,然后绑定log服务
                if (!serviceBound) {
                    enqueuePending(message);
                    bindLogService(context);
                } else {
                    // 如果log服务已经绑定，直接发送消息给log服务
                    sendToService(message);
                }
            } else {
                // Built lazily with the application context and the data interface current at that
                // moment; a later init with another interface does not update an existing handler.
                if (fallbackHandler == null) {
                    fallbackHandler = new LogHandler(context, this);
                    fallbackHandler.setStatsDataInterface(dataInterface);
                }
                fallbackHandler.sendMessage(message);
            }
        }
    }

    @Override
    public final void onActiveEvent(String eventName) {
        // 上报活跃事件
        if (StringUtils.isEmpty(eventName)) {
            // The default is applied before caching, so a replayed call carries it as well.
            eventName = "active";
        }
        if (!initialized) {
            cacheCall(INIT_INIT, eventName);
        } else {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG, "onActiveEvent(), eventName is " + eventName);
            }
            // Sent under message code 9, the only code used for active events here.
            Message message = Message.obtain(null, 9);
            Bundle data = new Bundle();
            data.putString("eventType", "activelog");
            data.putString("eventName", eventName);
            message.setData(data);
            dispatchMessage(message);
        }
    }

    @Override
    public final void onStatsEvent(final String eventName, final int count) {
        // Checked before the init test, so an empty name throws even before init.
        if (TextUtils.isEmpty(eventName)) {
            throw new RuntimeException("event name is empty!");
        }
        if (!initialized) {
            cacheCall(INIT_ADD_EVENT, eventName, count);
        } else {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG,
                        "onStatsEvent(), eventName is " + eventName + ", count is "
                                + count);
            }
            // Message code 7, the same code log() uses, with eventType fixed to "statlog" and the
            // count under "eventCount".
            Message message = Message.obtain(null, 7);
            Bundle data = new Bundle();
            data.putString("eventType", "statlog");
            data.putString("eventName", eventName);
            data.putInt("eventCount", count);
            message.setData(data);
            dispatchMessage(message);
        }
    }

    @Override
    public final void logEventWithMap(String eventType, String controlCode, String eventName,
                                      Map<String, String> parameters) {
        // Map parameters become a JSON string (null for a null or empty map) and keepLog is false;
        // the JSON and array variants pass true.
        log(eventType, controlCode, eventName, "parameters", toJson(parameters), false);
    }

    @Override
    public final void logEventWithJson(String eventType, String controlCode, String eventName,
                                       JSONObject jsonParameters) {
        String parameter = null;
        if (jsonParameters != null) {
            parameter = jsonParameters.toString();
        }
        log(eventType, controlCode, eventName, "parameters", parameter, true);
    }

    // 上报JSON数组格式的日志
    @Override
    public final void logEvent(String eventType, String controlCode, String jsonArrayLog) {
        // A null array string ignores the call entirely, skipping even the eventType check.
        if (jsonArrayLog != null) {
            log(eventType, controlCode, null, "jsonArrayLog", jsonArrayLog, true);
        }
    }

    /**
     * Shared by the three logEvent variants. eventType must be non-empty even before init. The
     * parameter string is stored under keyString ("parameters" or "jsonArrayLog") only when
     * non-null, and isSupportNetStatusKey is stored as "keepLog".
     */
    private void log(String eventType, String controlCode, String eventName,
                      String keyString, String mapToJson, boolean isSupportNetStatusKey) {
        if (TextUtils.isEmpty(eventType)) {
            throw new RuntimeException("event type is empty!");
        }
        if (!initialized) {
            cacheCall(INIT_LOG_EVENT, eventType, controlCode, eventName, keyString, mapToJson, isSupportNetStatusKey);
        } else {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG,
                        "log(), eventType is " + eventType
                                + ", controlCode is " + controlCode
                                + ", eventName is " + eventName
                                + ", parameters is " + mapToJson);
            }
            Message message = Message.obtain(null, 7);
            Bundle data = new Bundle();
            data.putString("eventType", eventType);
            data.putString("controlCode", controlCode);
            // 没有事件名称的统计，eventName为null
            data.putString("eventName", null == eventName ? "" : eventName);
            data.putBoolean("keepLog", isSupportNetStatusKey);
            if (mapToJson != null) {
                data.putString(keyString, mapToJson);
            }
            message.setData(data);
            dispatchMessage(message);
        }
    }

    @Override
    public final void uploadLog(String eventType) {
        // Only null is rejected; an empty string passes, unlike the checks in log and
        // onStatsEvent.
        if (null == eventType) {
            throw new RuntimeException("eventType is empty!");
        }
        if (!initialized) {
            cacheCall(INIT_UPLOAD_LOG, eventType);
        } else {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG, "uploadLog()");
            }
            Message message = Message.obtain(null, 8);
            Bundle data = new Bundle();
            data.putString("eventType", eventType);
            message.setData(data);
            dispatchMessage(message);
        }
    }

    @Override
    public final String getUid() {
        // Null before init, while unbound (a bind is started instead), when logService is null, or
        // after a RemoteException; single-process mode reads UidManager directly.
        String uid = null;
        if (initialized) {
            if (multiProcess) {
                if (!serviceBound) {
                    bindLogService(context);
                } else {
                    if (logService != null) {
                        try {
                            uid = logService.getUid();
                        } catch (RemoteException e) {
                            if (Logging.isDebugLogging()) {
                                SdkLog.debug(TAG, "collect log exception", e);
                            }
                            bindLogService(context);
                        }
                    }
                }
            } else {
                uid = UidManager.getInstance().getUid();
            }
        }
        return uid;
    }

    @Override
    public final boolean isInitialized() {
        // Reports the service's or the local handler's own state, not this class's flag: false
        // while unbound (starting a bind) or before the handler exists.
        boolean enable = false;
        if (initialized) {
            if (multiProcess) {
                if (!serviceBound) {
                    bindLogService(context);
                } else {
                    if (logService != null) {
                        try {
                            enable = logService.isInitialized();
                        } catch (RemoteException e) {
                            if (Logging.isDebugLogging()) {
                                SdkLog.debug(TAG, "collect log exception", e);
                            }
                            bindLogService(context);
                        }
                    }
                }
            } else {
                if (fallbackHandler != null) {
                    enable = fallbackHandler.isInitialized();
                }
            }
        }
        return enable;
    }

    @Override
    public final void setExtraParams(Map<String, String> extraParams) {
        // Null or empty maps are ignored, also before init, so they are never cached.
        if (extraParams == null || extraParams.isEmpty()) {
            return;
        }
        if (!initialized) {
            cacheCall(INIT_SET_CONFIG, extraParams);
        } else {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG, "setExtraParams()");
            }
            Message message = Message.obtain(null, 2);
            Bundle data = new Bundle();
            // Each entry becomes a top-level string extra in the Bundle.
            for (String paramKey : extraParams.keySet()) {
                data.putString(paramKey, extraParams.get(paramKey));
            }
            message.setData(data);
            dispatchMessage(message);
        }
    }

    @Override
    public final void init(Context context, final IStatsDataInterface dataInterface) {
        if (Logging.isDebugLogging()) {
            SdkLog.debug(TAG, "init()");
        }
        if (context == null) {
            throw new RuntimeException("context can not be null!");
        }
        // The application context is kept instead of the caller's, for the receiver registration
        // and service binding.
        this.context = context.getApplicationContext();
        this.dataInterface = dataInterface;
        // Decides routing for every later dispatch, so it is set before the init message below.
        multiProcess = ArrayUtils2.isNeedProcessMultiProcess(this.context, LogService.class);
        if (Logging.isDebugLogging()) {
            SdkLog.debug(TAG,
                    "init(), isNeedProcessMultiProcess is " + multiProcess);
        }
        // The receiver is registered only once per instance, even if init runs again.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter("ACTION_GET_UID_COLUMN_VALUE");
            filter.addAction("ACTION_LOGGER_INIT_COMPLETED");
            this.context.registerReceiver(this.eventReceiver, filter);
        }
        // The init message (code 1) is dispatched before initialized becomes true, and cached
        // calls replay after it, so they follow it in order.
        dispatchMessage(Message.obtain(null, 1));
        initialized = true;

        replayCachedCalls();
    }

    @Override
    public final void addConfigChangeListenerForKey(IConfigChangeListener listener, String key) {
        // Null listeners are ignored. Before init the listener and key are cached; afterwards the
        // listener is recorded and given config.
        if (listener != null) {
            if (!initialized) {
                cacheCall(INIT_ADD_CONFIG_CHANGE_LISTENER_FOR_KEY, listener, key);
            } else {
                synchronized (this) {
                    if (configListeners == null) {
                        configListeners = new HashMap<IConfigChangeListener, String>();
                    }
                    // A listener already present keeps its original key.
                    if (!configListeners.containsKey(listener)) {
                        configListeners.put(listener, key);
                    }
                    if (!multiProcess) {
                        if (Logging.isDebugLogging()) {
                            SdkLog.debug("CACHE", "addConfigChangeListener: no cross");
                        }
                        // Single-process: the current config for the key is delivered at once when
                        // any exists.
                        List<Map> cfs = LogConfigurationController.getConfigListByFlag(key);
                        if (!cfs.isEmpty()) {
                            listener.onConfigChange(cfs);
                        }
                    } else {
                        if (Logging.isDebugLogging()) {
                            SdkLog.debug("CACHE", "addConfigChangeListener: cross");
                        }
                        // reg is true only when the shared callback is created here, so
                        // registerCallback runs once per callback while registerNamedCallback runs
                        // for every key.
                        boolean reg = false;
                        if (configCallback == null) {
                            reg = true;
                            configCallback = new ConfigDispatcher(this);
                        }
                        if (logService != null) {
                            try {
                                if (reg) {
                                    logService.registerCallback(configCallback);
                                }
                                logService.registerNamedCallback(configCallback, key);
                            } catch (RemoteException e) {
                            }
                        } else {
                            if (pendingConfigKeys == null) {
                                pendingConfigKeys = new HashSet<String>();
                            }
                            pendingConfigKeys.add(key);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void addConfigChangeListener(IConfigChangeListener listener) {
        // Caching does not return early. In both cases the code then removes the listener from
        // configListeners and unregisters with the service: the whole callback when no listeners
        // remain, otherwise only the listener's key when no other listener shares it.
        if (listener != null) {
            if (!initialized) {
                cacheCall(INIT_ADD_CONFIG_CHANGE_LISTENER, listener);
            }
            if (configListeners != null) {
                synchronized (this) {
                    String key = configListeners.get(listener);
                    configListeners.remove(listener);
                    if (logService != null && configCallback != null) {
                        try {
                            // Dropping the map and configCallback to null means the next keyed add
                            // recreates the callback and registers it again.
                            if (configListeners.size() == 0) {
                                configListeners.clear();
                                configListeners = null;
                                logService.unregisterCallback(configCallback);
                                configCallback = null;
                            } else {
                                if (!configListeners.values().contains(key)) {
                                    logService.unregisterNamedCallback(configCallback, key);
                                }
                            }
                        } catch (RemoteException e) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public final List<Map> getConfigListByFlag(String key) {
        List<Map> cfs = null;
        if (initialized) {
            if (multiProcess) {
                if (!serviceBound) {
                    bindLogService(context);
                } else {
                    if (logService != null) {
                        try {
                            cfs = logService.queryItems(key);
                        } catch (RemoteException e) {
                            bindLogService(context);
                        }
                    }
                }
            } else {
                cfs = LogConfigurationController.getConfigListByFlag(key);
            }
        }
        return cfs;
    }


    @Override
    public final void release() {
        // Does nothing before init. Unregisters the receiver and the config callback and unbinds
        // the service, but leaves initialized true and configListeners as they are.
        if (initialized) {
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG, "uploadLog()");
            }
            if (receiverRegistered) {
                receiverRegistered = false;
                context.unregisterReceiver(eventReceiver);
            }
            if (logService != null && configCallback != null) {
                try {
                    logService.unregisterCallback(configCallback);
                } catch (RemoteException e) {
                }
            }
            if (Logging.isDebugLogging()) {
                SdkLog.debug(TAG, "unbindLogService()");
            }
            // Unbinds only when serviceBound is set; this is where this class clears it.
            if (serviceBound) {
                context.unbindService(serviceConnection);
                serviceBound = false;
            }
        }
    }


    /**
     * Returns null for a null or empty map; entries whose put throws JSONException are skipped.
     */
    private static String toJson(Map<String, String> parameters) {
        String parametersJson = null;
        if (parameters != null && !parameters.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                }
            }
            parametersJson = jsonObject.toString();
        }
        return parametersJson;
    }


    /**
     * The first element is the INIT_ tag and the rest are the original arguments in order; once 20
     * are held, further calls are discarded.
     */
    private static void cacheCall(Object... params) {
        if (pendingCalls == null) {
            pendingCalls = new ArrayList<Object[]>();
        }
        if (pendingCalls.size() < MAX_PRE_INIT_CALL_COUNT) {
            pendingCalls.add(params);
        }
    }

    /**
     * Runs after initialized is true, so each replayed public call takes its post-init branch and
     * dispatches instead of caching again. Calls replay in their original order, then the cache is
     * emptied.
     */
    private void replayCachedCalls() {
        if (pendingCalls != null) {
            for (Object[] params : pendingCalls) {
                // The tag must be an Integer for this unboxing cast.
                final int invocation = (Integer) params[0];
                switch (invocation) {
                    case INIT_SET_CONFIG: {
                        // The cast is to Map, so any map type given to setExtraParams is replayed.
                        setExtraParams((Map<String, String>) params[1]);
                        break;
                    }
                    case INIT_INIT: {
                        onActiveEvent((String) params[1]);
                        break;
                    }
                    case INIT_ADD_EVENT: {
                        onStatsEvent((String) params[1], (Integer) params[2]);
                        break;
                    }
                    case INIT_LOG_EVENT: {
                        log((String) params[1], (String) params[2], (String) params[3], (String) params[4], (String) params[5], (boolean) params[6]);
                        break;
                    }
                    case INIT_UPLOAD_LOG: {
                        uploadLog((String) params[1]);
                        break;
                    }
                    case INIT_ADD_CONFIG_CHANGE_LISTENER_FOR_KEY: {
                        addConfigChangeListenerForKey((IConfigChangeListener) params[1], (String) params[2]);
                        break;
                    }
                    case INIT_ADD_CONFIG_CHANGE_LISTENER: {
                        addConfigChangeListener((IConfigChangeListener) params[1]);
                        break;
                    }
                    // Handled inline: validates eventType, then sends it under message code 25, or
                    // re-caches it if not initialized.
                    case INIT_UPLOAD_LOG2: {
                        String eventType = (String) params[1];
                        if (null == eventType) {
                            throw new RuntimeException("eventType is empty!");
                        }
                        if (!initialized) {
                            cacheCall(INIT_UPLOAD_LOG2, eventType);
                        } else {
                            if (Logging.isDebugLogging()) {
                                SdkLog.debug(TAG, "uploadLog()");
                            }
                            Message message = Message.obtain(null, 25);
                            Bundle data = new Bundle();
                            data.putString("eventType", eventType);
                            message.setData(data);
                            dispatchMessage(message);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Clearing the shared static list means cached calls from any instance are replayed at
            // most once.
            pendingCalls.clear();
            pendingCalls = null;
        }
    }

    @Override
    public final void onStart() {
        if (configListeners != null && !configListeners.isEmpty()) {
            Set<String> keys = new HashSet<String>(configListeners.values());
            Map<String, List<Map>> cfs = LogConfigurationController
                    .getConfigMapByFlags(keys);
            if (cfs != null && !cfs.isEmpty()) {
                for (Map.Entry<IConfigChangeListener, String> temp : configListeners
                        .entrySet()) {
                    temp.getKey().onConfigChange(cfs.get(temp.getValue()));
                }
            }
        }
    }

}
