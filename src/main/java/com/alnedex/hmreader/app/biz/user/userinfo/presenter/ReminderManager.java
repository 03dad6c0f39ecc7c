/*
 * Process-wide singleton that combines ReminderSource flags into one yes-or-no answer for a single
 * ReminderListener. register installs the sources and the listener, and notifyListener polls the
 * sources and pushes the result. suppress makes every later answer false, because nothing shown
 * resets the flag.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ReminderManager {

    private List<ReminderSource> items;
    private ReminderListener listener;
    private boolean suppressed;

    public static ReminderManager getInstance() {
        if (instance == null) {
            synchronized (ReminderManager.class) {
                if (instance == null) {
                    instance = new ReminderManager();
                }
            }
        }
        return instance;
    }

    private ReminderManager() {
    }

    /**
     * A non-empty list is copied, so later changes to the caller's list are not seen. An empty
     * list, as ListUtils.isEmpty judges it, clears the current sources. The listener is replaced
     * on every call.
     */
    public void register(List<ReminderSource> sources, ReminderListener listener) {
        if (ListUtils.isEmpty(sources)) {
            if (items != null) {
                items.clear();
            }
        } else {
            items = new ArrayList<>(sources);
        }
        this.listener = listener;
    }

    /**
     * Removes the listener only if it is the one currently registered, so an older owner cannot
     * remove a newer one.
     */
    public void unregister(ReminderListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    private boolean hasPendingReminder() {
        boolean should = false;
        if (suppressed) {
            should = false;
        } else {
            if (ListUtils.isNotEmpty(items)) {
                // Stops at the first source that has a reminder; for example, sources reporting
                // false and then true give true.
                for (ReminderSource item : items) {
                    if (item.hasReminder()) {
                        should = true;
                        break;
                    }
                }
            }
        }
        return should;
    }

    public void suppress() {
        suppressed = true;
        notifyListener();
    }

    /**
     * Does nothing when no listener is registered; the sources are polled only when this is
     * called.
     */
    public void notifyListener() {
        if (listener != null) {
            boolean show = hasPendingReminder();
            listener.showReminder(show);
        }
    }

    private static ReminderManager instance;
}
