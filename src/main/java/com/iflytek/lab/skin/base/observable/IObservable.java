/*
 * Lets observers of any type be added and removed, with events delivered through an INotifyUpdate
 * callback.
 */
package com.iflytek.lab.skin.base.observable;

/**
 * Something that observers can follow.
 */
public interface IObservable {
    void addObserver(Object observer);

    void removeObserver(Object observer);

    void notifyUpdate(INotifyUpdate update, String eventID, Object... params);
}
