/*
 * Contract for a named log store: batch insert, delete and update filtered by varargs where
 * clauses, limited query, and a per-importance row count.
 */
package com.iflytek.statssdk.storage.log;

import java.util.List;

import com.iflytek.statssdk.storage.db.Table2;

public interface LogStorage<T> extends Table2 {
    
    public String getName();

    public void insertLogs(List<T> records);

    public void deleteWhere(String... whereClause);

    public void updateLog(T record, String... whereClause);

    public List<T> queryLogs(int limit, String... whereClause);

    public int countByImportance(int importance);
}
