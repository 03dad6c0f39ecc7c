/*
 * Keeps logs in an in-memory list in the order they were added. Every method is synchronized on
 * the instance, so threads that add, read and delete see one consistent list. Readers get new
 * lists rather than the backing list. Queries filter by importance or event type, and removal is
 * by time.
 */
package com.iflytek.statssdk.storage.cache;

import com.iflytek.statssdk.entity.LogEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** Logs kept in memory, oldest first. */
public abstract class MemCache {

    /**
     * The backing list, touched only inside synchronized methods.
     */
    private final List<LogEntity> logs = new ArrayList<LogEntity>();

    /**
     * newLogs itself must not be null; null elements inside it are skipped.
     */
    public synchronized void addLogs(List<LogEntity> newLogs) {
        for (LogEntity log : newLogs) {
            if (log != null) {
                logs.add(log);
            }
        }
    }

    public synchronized int count() {
        return logs.size();
    }

    public synchronized List<LogEntity> getAllLogs() {
        // A snapshot copy, so the caller can iterate it while other threads add or delete.
        return new ArrayList<LogEntity>(logs);
    }

    public synchronized void clear() {
        logs.clear();
    }

    /** Up to count logs (all with -1) of the given importances (all with null). */
    public synchronized List<LogEntity> queryLogs(Set<Integer> importances, int count) {
        List<LogEntity> result = new ArrayList<LogEntity>();
        for (LogEntity log : logs) {
            // A negative count means no limit, and count 0 returns an empty list. Example: with
            // count 2 and five matching logs, the loop stops after the second match.
            if (count >= 0 && result.size() >= count) {
                break;
            }
            if (importances == null || importances.contains(log.getImportance())) {
                result.add(log);
            }
        }
        return result;
    }

    public synchronized List<LogEntity> queryLogsByKey(String eventType, int count) {
        List<LogEntity> result = new ArrayList<LogEntity>();
        for (LogEntity log : logs) {
            if (count >= 0 && result.size() >= count) {
                break;
            }
            // A null eventType matches nothing; it does not select logs whose type is null.
            if (eventType != null && eventType.equals(log.eventType)) {
                result.add(log);
            }
        }
        return result;
    }

    /** Drops the logs made at or before the time. */
    public synchronized void deleteByTime(long time) {
        Iterator<LogEntity> iterator = logs.iterator();
        while (iterator.hasNext()) {
            // The cut-off is inclusive, so a log whose time equals it is removed as well.
            if (iterator.next().time <= time) {
                iterator.remove();
            }
        }
    }
}
