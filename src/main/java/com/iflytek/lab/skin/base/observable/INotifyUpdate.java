package com.iflytek.lab.skin.base.observable;

/**
 * Delivers one event to one observer; returning true stops the delivery to the rest.
 */
public interface INotifyUpdate {
    /**
     * Return false to let the event reach the next observer.
     */
    boolean notifyEvent(Object observer, String eventID, Object[] eventParams);
}
