/*
 * Shared SQLite storage for LogEntity records, where subclasses supply the schema, the row mapping
 * in toContentValues and the row reading in queryEntities. insertLogs writes a batch in one
 * transaction and then checks the table size, trimming the oldest rows of the batch's importance
 * down to getMaxCount. Per-importance row counts are kept in countCache so that most inserts avoid
 * a COUNT query, and every delete clears that cache. Where clauses are passed as varargs whose
 * first element is the selection and whose remaining elements are its arguments.
 */
package com.iflytek.statssdk.storage.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.common.util.io.IOUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.log.ArrayUtils2;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.storage.db.BaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 抽象Table类，用于规范LogEntity存储为对应的数据库
 * @see {@link BaseTable}
 */
abstract class BaseLogTable extends BaseTable implements LogStorage<LogEntity> {

    /**
     * Becomes "LogTable_" followed by name and is used only as a log tag; the SQL statements
     * target name itself.
     */
    private String tableName = "LogTable_";

    private String name;
    /**
     * Holds the row count per importance as insertLogs or countByImportance last computed it, not
     * a live count; deleteRows drops it whole.
     */
    private Map<Integer, Integer> countCache = new HashMap<Integer, Integer>();

    public BaseLogTable(String name) {
        super();
        this.name = name;
        this.tableName += this.name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void insertLogs(List<LogEntity> records) {
        if (Logging.isDebugLogging()) {
            SdkLog.info(tableName, "insert log");
        }
        SQLiteDatabase db = getDatabase();
        if (null != db) {
            int impt = -1;
            String table = this.getName();
            try {
                db.beginTransaction();
                Iterator<LogEntity> iterator = records.iterator();
                LogEntity firstEntity;
                while (iterator.hasNext()) {
                    firstEntity = iterator.next();

                    // The first record's importance stands for the whole batch, so the cap check
                    // and cache below count every inserted record under it; an empty list leaves
                    // impt at -1.
                    if (-1 == impt){
                        impt = firstEntity.getImportance();
                    }

                    db.insert(table, null, toContentValues(firstEntity));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (Logging.isDebugLogging()) {
                    SdkLog.error(tableName, "insert logs error:" + e);
                }
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    if (Logging.isDebugLogging()) {
                        SdkLog.error(tableName, "insert logs error:" + e);
                    }
                }
            }

            //检测超量
            int count = records.size();
            // On a cache hit, the batch size is added to the cached count; on a miss,
            // countByImportance queries the table, which already contains the rows just inserted,
            // so they are not counted twice.
            if (countCache.containsKey(impt)) {
                count += countCache.get(impt);
            } else {
                count = countByImportance(impt);
            }
            final int max = getMaxCount();
            if (count > max) {
                if (Logging.isDebugLogging()) {
                    SdkLog.debug(tableName, "deleteBeyondMax(), max is "+max+", logCount is "+count);
                }

                // SQLite reads "limit max, max" as offset max, so the subquery yields the time of
                // the (max+1)-th newest row of this importance, and every row at or before that
                // time is deleted. Example: with max 3 and times 10, 20, 30, 40, 50, the cutoff is
                // 20, rows 10 and 20 go, and 30, 40, 50 stay. Rows tied at the cutoff time are
                // deleted as well.
                String sql = "delete from " + getName() + " where " +
                        "impt" + " = " + impt + " and " +
                        "time" + " <=(" +
                        "select " + "time" + " from " + getName() +
                        " where " + "impt" + " = " + impt +
                        " order by " + "time" + " DESC limit " + max+ ", " + max + ") ";

                if (Logging.isDebugLogging()) {
                    SdkLog.info(tableName, "deleteBeyondMax, sql:" + sql);
                }

                try {
                    db = getDatabase();
                    if (null != db) {
                        db.execSQL(sql);
                        // The cache is set to max without recounting; if execSQL throws, the
                        // over-limit count is kept, so the next insert of this importance tries
                        // the trim again.
                        count = max;
                    }
                } catch (Exception e) {
                    if (Logging.isDebugLogging()) {
                        SdkLog.error(tableName, "delete beyond max logs error:" + e);
                    }
                }

            }
            countCache.put(impt, count);

        }
    }

    @Override
    public void deleteWhere(String... whereClause) {
        // The delete goes through deleteRows so that the count cache is cleared.
        this.deleteRows(name, getWhereClause(whereClause), getWhereArgs(whereClause));
    }

    @Override
    public void updateLog(LogEntity record, String... whereClause) {
        SQLiteDatabase db = getDatabase();
        if (null != db) {
            try {
                // Every column from toContentValues is written to all matching rows; the count
                // cache is left alone because no rows are added or removed.
                db.update(
                        name,
                        toContentValues(record),
                        getWhereClause(whereClause),
                        getWhereArgs(whereClause)
                );
            } catch (Exception e) {
                if (Logging.isDebugLogging()) {
                    SdkLog.error(tableName, "update logs error:" + e);
                }
            }
        }
    }

    @Override
    public List<LogEntity> queryLogs(int limit, String... whereClause) {
        String limitStr = null;
        // A limit of -1 means no limit; rows come back oldest first by time.
        if (limit != -1) {
            limitStr = String.valueOf(limit);
        }
        return queryEntities(
                getName(),
                getWhereClause(whereClause),
                getWhereArgs(whereClause),
                "time" + " ASC",
                limitStr
        );
    }

    private int deleteRows(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getDatabase();
        if (null != db) {
            try {
                if (Logging.isDebugLogging()) {
                    String log = "delete from " + tableName + " where clause:" + whereClause + ", where args:" + Arrays.toString(whereArgs);
                    SdkLog.info(this.tableName, log);
                }
                // Returns the number of rows deleted, or -1 if there is no database or the delete
                // throws; a null whereClause deletes all rows.
                return db.delete(
                        tableName,
                        whereClause,
                        whereArgs
                );
            } catch (Exception e) {
                if (Logging.isDebugLogging()) {
                    SdkLog.error(this.tableName, "delete logs error:" + e);
                }
            } finally {
                // This runs in finally, so the cache is dropped even after a failed delete, and
                // the next count then comes from the database.
                clearCache();
            }
        }
        return -1;
    }

    /**
     * Example: ("impt=? and time<?", "1", "100") gives "impt=? and time<?"; an empty array gives
     * null.
     */
    private static String getWhereClause(String... whereClause) {
        if (!ArrayUtils2.isEmpty(whereClause) && whereClause.length > 0) {
            return whereClause[0];
        }
        return null;
    }

    /**
     * The same example gives {"1", "100"}, every element after the first in order; fewer than two
     * elements gives null.
     */
    private static String[] getWhereArgs(String... whereClause) {
        String[] ret = null;
        if (!ArrayUtils2.isEmpty(whereClause) && whereClause.length > 1) {
            ret = new String[whereClause.length - 1];
            System.arraycopy(whereClause, 1, ret, 0, whereClause.length - 1);
        }
        return ret;
    }

    private int countRows(String tableName, String whereClause, String[] whereArgs) {
        int count = 0;
        SQLiteDatabase db = getDatabase();
        if (null != db) {
            Cursor cursor = null;
            try {
                // The clause is joined into the SQL text as is, and its ? placeholders are bound
                // from whereArgs by rawQuery.
                String query = "select count(*) from " + tableName + " where " + whereClause;
                cursor = db.rawQuery(query, whereArgs);

                if (null != cursor) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                        count = cursor.getInt(0);
                    }
                    // A query that returns no row gives 0; -1 only results when there is no
                    // database or the query throws.
                    return count;
                }
            } catch (Exception e) {
                if (Logging.isDebugLogging()) {
                    SdkLog.error(this.tableName, "getMemTotalCount error:" + e);
                }
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }
        return -1;
    }

    /**
     * 查询当前分类下所有的记录条数
     */
    @Override
    public int countByImportance(int importance) {
        // A cached value is returned without querying; on a miss, the table is counted and the
        // result is cached, including -1 from a failed count.
        if (countCache.containsKey(importance)) {
            return countCache.get(importance);
        } else {
            int result = countRows(this.getName(), "impt" + "=?",new String[]{importance+""});
            countCache.put(importance, result);
            return result;
        }
    }

    protected int getMaxCount() {
        // Subclasses override this to change the per-importance cap; StatsLogTable does so.
        return LogConfigurationController.getBatchMaxNum();
    }

    private void clearCache() {
        countCache.clear();
    }

    protected abstract ContentValues toContentValues(LogEntity record);

    protected abstract ArrayList<LogEntity> queryEntities(String tableName, String selection, String[] selectionArgs, String sortOrder, String limit);

    @Override
    protected abstract String createTableSql();

}
