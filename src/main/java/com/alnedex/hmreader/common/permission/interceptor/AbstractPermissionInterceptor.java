/*
 * Base for interceptors that listen on the OTHER event bus: init registers the instance so its
 * @Subscribe methods receive events, and destroy unregisters it. Subclasses may also call
 * registerEventBus themselves before starting a request.
 */
package com.alnedex.hmreader.common.permission.interceptor;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.ys.core.util.log.Logging;

public abstract class AbstractPermissionInterceptor implements PermissionInterceptor {
    private final String tag = "AbstractPermissionInterceptor";


    @Override
    public void init() {
        Logging.d(tag, "init");
        registerEventBus();
    }

    @Override
    public void destroy() {
        Logging.d(tag, "destroy");
        unregisterEventBus();
    }

    protected void registerEventBus() {
        EventBusManager.registerSafe(this, EventType.OTHER);
    }

    protected void unregisterEventBus() {
        EventBusManager.unregisterSafe(this, EventType.OTHER);
    }

}
