/*
 * Receives parameter maps from the log service through the config-change callback. It passes each
 * registered listener the list stored under that listener's key.
 */
package com.iflytek.statssdk.control;

import com.iflytek.statssdk.interfaces.IConfigChangeListener;
import com.iflytek.statssdk.sync.IConfigChangeCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Gets the log service's parameters (a list per key) and hands each listener the list of its key. */
final class ConfigDispatcher extends IConfigChangeCallback.ConfigChangeCallbackStub {

    private final LoggerImpl logger;

    ConfigDispatcher(LoggerImpl logger) {
        this.logger = logger;
    }

    @Override
    public void onConfigChanged(Map params) {
        Map<IConfigChangeListener, String> listeners;
        synchronized (logger) {
            if (logger.configListeners == null || params == null) {
                return;
            }
            // Copying the listeners under the logger's lock lets the callbacks run without holding
            // it, and later registrations can't disturb the loop.
            listeners = new HashMap<IConfigChangeListener, String>(logger.configListeners);
        }
        for (Map.Entry<IConfigChangeListener, String> entry : listeners.entrySet()) {
            Object configs = params.get(entry.getValue());
            // Keys that are absent or hold something other than a List are skipped: with listeners
            // {A:"k1"} and params {"k1":[x]}, only A gets [x].
            if (configs instanceof List) {
                entry.getKey().onConfigChange((List) configs);
            }
        }
    }
}
