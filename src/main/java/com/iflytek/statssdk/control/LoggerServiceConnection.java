/*
 * Sets the logger's service proxy and bound flag when the log service connects, and clears them on
 * disconnect, both under the logger's lock. On connect it first registers the config callback once
 * in general and once per waiting key. Only then does it flush cached messages.
 */
package com.iflytek.statssdk.control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.iflytek.statssdk.sync.IProcessSyncInterface;

/** Binds the Logger of this process to the log service, and sends it what waited for the binding. */
final class LoggerServiceConnection implements ServiceConnection {

    private final LoggerImpl logger;

    LoggerServiceConnection(LoggerImpl logger) {
        this.logger = logger;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (logger) {
            logger.logService = IProcessSyncInterface.ProcessSyncStub.asInterface(service);
            logger.serviceBound = true;
            // Registration runs only when both a callback and pending keys exist.
            // pendingConfigKeys is cleared only after every call succeeds, so a RemoteException
            // keeps them for the next binding.
            if (logger.configCallback != null && logger.pendingConfigKeys != null) {
                try {
                    logger.logService.registerCallback(logger.configCallback);
                    for (String key : logger.pendingConfigKeys) {
                        logger.logService.registerNamedCallback(logger.configCallback, key);
                    }
                    logger.pendingConfigKeys = null;
                } catch (RemoteException e) {
                    // registered again on the next binding
                }
            }
        }
        // Called outside the lock, once the proxy is already set.
        logger.processCacheMessage();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (logger) {
            logger.serviceBound = false;
            logger.logService = null;
        }
    }
}
