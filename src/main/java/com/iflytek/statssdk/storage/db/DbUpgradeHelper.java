/*
 * Migrates the log database schema when the helper's onUpgrade fires. It adds ectrl, timely and
 * impt columns to lt and st, then creates the lm table and moves every lt row whose etype is
 * "monitorlog" into it. upgrade runs the same steps whatever the old version was. A table that
 * cannot be altered is dropped, losing its rows. Migration errors are caught and logged, never
 * thrown to the helper.
 */
package com.iflytek.statssdk.storage.db;

import android.database.sqlite.SQLiteDatabase;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.log.SdkLog;

/**
 * 数据库版本升级类
 */

final class DbUpgradeHelper {

    static void upgrade(SQLiteDatabase db) {
        // If lt cannot be altered it is dropped, and the later select from lt throws, so no
        // monitor logs are moved; lm is still created because CREATE runs first.
        upgradeTable(db, "lt");
        upgradeTable(db, "st");
        // 创建监控日志表并迁移lt表中的监控日志
        String createSql = " CREATE TABLE IF NOT EXISTS "
                + "lm" + " ( "
                + "id" + " INTEGER DEFAULT '1' PRIMARY KEY AUTOINCREMENT " + " , "
                + "etype" + " TEXT " + " , "
                + "ectrl" + " TEXT " + " , "
                + "timely" + " INTEGER " + " , "
                + "impt" + " INTEGER " + " , "
                + "ename" + " TEXT " + " , "
                + "logdata" + " BLOB " + " , "
                + "time" + " INTEGER "
                + " ) ";
        String eventType = "monitorlog";
        try {
            // IF NOT EXISTS keeps this harmless when lm already exists.
            db.execSQL(createSql);
            String insertSql = "insert into " + "lm"
                    + " (" + "etype" + "," + "ename" + "," + "logdata" + "," + "time" + ")"
                    + " select "
                    + "etype" + "," + "ename" + "," + "logdata" + "," + "time"
                    + " from " + "lt"
                    + " where " + "etype" + "=" + "'" + eventType + "'";
            // Copies only four columns; id is newly assigned and timely and impt stay null until
            // the next statement.
            db.execSQL(insertSql);
            // No WHERE clause: every row in lm gets timely 1 and importance 2, not only the rows
            // just copied.
            db.execSQL("update " + "lm" + " set " + "timely" + "=1," + "impt" + "=2");
            // Deletes the originals after copying so each monitor log lives in one table only.
            db.execSQL("delete from " + "lt" + " where " + "etype" + "=" + "'" + eventType + "'");
        } catch (Exception e) {
            if (Logging.isDebugLogging()) {
                SdkLog.error("DbUpgradeHelper", "migrateMonitorLog fail:" + e);
            }
        }
    }

    /**
     * 为表增加字段，失败时删除该表
     */
    private static void upgradeTable(SQLiteDatabase db, String table) {
        // Shared prefix for the three column additions below.
        String sql = "ALTER TABLE " + table + " ADD COLUMN ";
        try {
            // Any failed ALTER, such as a column that already exists, drops the whole table, even
            // after earlier ALTERs succeeded.
            db.execSQL(sql + "ectrl" + " TEXT ");
            db.execSQL(sql + "timely" + " INTEGER "
                    + " default " + 2);
            db.execSQL(sql + "impt" + " INTEGER "
                    + " default " + 2);
        } catch (Exception e) {
            if (Logging.isDebugLogging()) {
                SdkLog.error("DbUpgradeHelper", "upgradeTable fail:" + e);
            }
            try {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            } catch (Exception e1) {
                if (Logging.isDebugLogging()) {
                    SdkLog.error("DbUpgradeHelper", "upgradeTable fail:" + e);
                }
            }
        }
    }

}
