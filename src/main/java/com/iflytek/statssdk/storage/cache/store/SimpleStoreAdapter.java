/*
 * Maps the DbOperate calls onto a LogStorage table by building SQL where clauses with ?
 * placeholders, with the values passed separately as strings. The storageType argument is matched
 * against the impt column, so counts and queries work on one importance level, while deletes go by
 * id alone.
 */
package com.iflytek.statssdk.storage.cache.store;

import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.storage.cache.DbOperate;
import com.iflytek.statssdk.storage.log.LogStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Reads and writes a log table through its column names (id, etype, impt). */
public class SimpleStoreAdapter implements DbOperate {

    protected final LogStorage<LogEntity> table;

    public SimpleStoreAdapter(LogStorage<LogEntity> table) {
        this.table = table;
    }

    @Override
    public void insertLogs(List<LogEntity> logs) {
        table.insertLogs(logs);
    }

    @Override
    public int countLogs(int storageType) {
        // A negative count from the table is reported as 0.
        return Math.max(0, table.countByImportance(storageType));
    }

    @Override
    public List<LogEntity> queryLogs(Set<Integer> importances, int storageType, int count) {
        // When a filter set is given and does not hold this level, no query is run.
        if (importances != null && !importances.contains(storageType)) {
            return new ArrayList<LogEntity>();
        }
        return table.queryLogs(count, "impt=?", String.valueOf(storageType));
    }

    @Override
    public List<LogEntity> queryLogsByKey(String eventType, int storageType, int count) {
        return table.queryLogs(count, "etype=? AND impt=?", eventType, String.valueOf(storageType));
    }

    @Override
    public void deleteLogs(List<Integer> ids) {
        // An empty list would give the clause id IN (), so the method returns before building it.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        StringBuilder where = new StringBuilder("id IN (");
        String[] clause = new String[ids.size() + 1];
        for (int i = 0; i < ids.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
            clause[i + 1] = String.valueOf(ids.get(i));
        }
        // Slot 0 holds the finished clause and the ids follow as its arguments: for ids [4, 9] the
        // array is id IN (?,?), 4, 9.
        clause[0] = where.append(')').toString();
        table.deleteWhere(clause);
    }
}
