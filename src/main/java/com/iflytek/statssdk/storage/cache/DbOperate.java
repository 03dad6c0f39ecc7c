package com.iflytek.statssdk.storage.cache;

import com.iflytek.statssdk.entity.LogEntity;

import java.util.List;
import java.util.Set;

/** The logs of one table, by importance (the storage type). */
public interface DbOperate {

    void insertLogs(List<LogEntity> logs);

    /**
     * Counts the logs whose importance equals storageType.
     */
    int countLogs(int storageType);

    /** Logs of the importance, oldest first; none when importances is given and holds it not. */
    List<LogEntity> queryLogs(Set<Integer> importances, int storageType, int count);

    /**
     * Logs of one event type and importance, oldest first, with at most count of them.
     */
    List<LogEntity> queryLogsByKey(String eventType, int storageType, int count);

    void deleteLogs(List<Integer> ids);
}
