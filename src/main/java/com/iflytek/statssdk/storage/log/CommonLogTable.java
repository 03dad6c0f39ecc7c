/*
 * Stores generic LogEntity records, keeping event type, name, control code, timeliness and
 * importance as columns and the payload as a gzip BLOB. On write, toContentValues passes logData
 * and time through EntityCodec.transform before compressing. On read, queryEntities unzips each
 * blob and passes it, with the row's time, through EntityCodec.transform again to rebuild the
 * entity. Trimming, counting and the where-clause convention come from BaseLogTable.
 */
package com.iflytek.statssdk.storage.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.common.util.data.ZipUtils;
import com.iflytek.common.util.io.IOUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.log.EntityCodec;
import com.iflytek.statssdk.log.SdkLog;

import java.util.ArrayList;

/**
 * Common Log Table, used to store {@link LogEntity}
 */
public final class CommonLogTable extends BaseLogTable {

    /**
     * This static field is used only as the log tag in queryEntities; the SQL table is the name
     * passed to BaseLogTable.
     */
    private static String tableName = "CommonLogTable_";

    public CommonLogTable(String name) {
        super(name);
        tableName += name;
    }

    @Override
    protected String createTableSql() {
        StringBuilder builder = new StringBuilder();
        // Uses the bare name from getName, not a prefixed tag, so the table created here is the
        // one BaseLogTable inserts into and queries.
        builder.append(" CREATE TABLE IF NOT EXISTS ").append(super.getName())
                .append(" ( ").append("id").append(" INTEGER DEFAULT '1' PRIMARY KEY AUTOINCREMENT ")
                .append(" , ").append("etype").append(" TEXT ")
                .append(" , ").append("ectrl").append(" TEXT ")
                .append(" , ").append("timely").append(" INTEGER ")
                .append(" , ").append("impt").append(" INTEGER ")
                .append(" , ").append("ename").append(" TEXT ")
                .append(" , ").append("logdata").append(" BLOB ")
                .append(" , ").append("time").append(" INTEGER ")
                .append(" ) ");

        return builder.toString();
    }

    @Override
    protected ContentValues toContentValues(LogEntity entity) {
        // The entity's time is an input to the transform; the same value is stored in the time
        // column and fed to the transform again on read.
        String logData = EntityCodec.transform(entity.logData, entity.time);
        byte[] compressedData = ZipUtils.gZip(logData);

        ContentValues values = new ContentValues();
        values.put("etype", entity.eventType);
        values.put("ectrl", entity.getControlCode());
        values.put("impt", entity.getImportance());
        values.put("timely", entity.getTimely());
        values.put("ename", entity.eventName);
        // Stored as a gzip BLOB; queryEntities expects this format in the logdata column.
        values.put("logdata", compressedData);
        values.put("time", entity.time);
        return values;
    }

    @Override
    protected ArrayList<LogEntity> queryEntities(String tableName, String selection,
                                                  String[] selectionArgs, String orderBy, String limit) {
        final String tag = CommonLogTable.tableName;

        SQLiteDatabase db = getDatabase();
        if (null != db) {
            Cursor cursor = null;
            try {
                cursor = db.query(
                        tableName,
                        null,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        orderBy,
                        limit
                );
                // No matching row gives null rather than an empty list.
                if (null == cursor || !cursor.moveToFirst()) {
                    return null;
                }
                // Column indexes are resolved once before the loop; a missing column throws, which
                // is caught and returns null.
                int idInds = cursor.getColumnIndexOrThrow("id");
                int eventTypeInds = cursor.getColumnIndexOrThrow("etype");
                int controlCodeInds = cursor.getColumnIndexOrThrow("ectrl");
                int timelyInds = cursor.getColumnIndexOrThrow("timely");
                int importanceInds = cursor.getColumnIndexOrThrow("impt");
                int eventNameInds = cursor.getColumnIndexOrThrow("ename");
                int logDataInds = cursor.getColumnIndexOrThrow("logdata");
                int timeInds = cursor.getColumnIndexOrThrow("time");

                ArrayList<LogEntity> results = new ArrayList<LogEntity>();
                do {
                    String eventType = cursor.getString(eventTypeInds);
                    String eventName = cursor.getString(eventNameInds);
                    byte[] iLogData = cursor.getBlob(logDataInds);
                    long time = cursor.getLong(timeInds);
                    // The payload is unzipped first and then transformed with the row's time, the
                    // reverse of the order used in toContentValues.
                    String logData = EntityCodec.transform(
                            ZipUtils.unGZip(iLogData), time);
                    LogEntity entity = new LogEntity(
                            eventType,
                            eventName,
                            -1,
                            logData
                    );

                    // The id, time, control code, timeliness and importance are set from their
                    // columns after construction, so the entity matches the stored row.
                    entity.id = cursor.getInt(idInds);
                    entity.time = time;
                    entity.setControlCode(cursor.getString(controlCodeInds));
                    entity.setTimely(cursor.getInt(timelyInds));
                    entity.setImportance(cursor.getInt(importanceInds));
                    results.add(entity);
                } while (cursor.moveToNext());

                return results;
            } catch (Exception e) {
                // Any exception discards the entities read so far and the method returns null.
                if (Logging.isDebugLogging()) {
                    SdkLog.error(tag, "db operation error:" + e);
                }
                return null;
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

}
