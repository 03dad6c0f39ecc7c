package com.iflytek.lab.skin.base.observable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of observers, each added once, told of events in the order they were added until one
 * handles the event (notifyEvent returns true).
 */
public class Observable<T> {
    /**
     * Copy-on-write, so observers may add or remove themselves during notifyUpdate; that pass
     * still sees the old list.
     */
    private final CopyOnWriteArrayList<T> mObservers = new CopyOnWriteArrayList<>();

    public void addObserver(T observer) {
        if (observer != null) {
            // Null observers and duplicates are ignored.
            mObservers.addIfAbsent(observer);
        }
    }

    public void removeObserver(T observer) {
        mObservers.remove(observer);
    }

    public void notifyUpdate(INotifyUpdate update, String eventID, Object... params) {
        for (T observer : mObservers) {
            if (update.notifyEvent(observer, eventID, params)) {
                break;
            }
        }
    }
}
