package com.iflytek.statssdk.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.log.SdkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper for statssdk_log.db at version 3. onCreate builds no schema; each Table2
 * creates its own table when registered through addTable. Any upgrade runs DbUpgradeHelper, a
 * downgrade only logs, and close also empties the registered table list.
 */
public final class StatsDbOpenHelper extends SQLiteOpenHelper {

    /**
     * Null until the first addTable call.
     */
    private List<Table2> tables; // 日志数据表列表

    /**
     * Package-private; StorageManager2 creates the instance.
     */
    StatsDbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    private static final String DB_NAME = "statssdk_log.db";

    /**
     * Raising this makes onUpgrade rerun the full DbUpgradeHelper.upgrade whatever the old version
     * was.
     */
    private static final int DB_VERSION = 3;

    final void addTable(Table2 table) {
        if (Logging.isDebugLogging()) {
            SdkLog.info("StatsDbOpenHelper", "initLogTable()");
        }

        if (table != null) {
            // Attached before the table is listed; for a BaseTable this opens the database at
            // once, which may fire onCreate or onUpgrade first.
            table.setOpenHelper(this);
            if (this.tables == null) {
                this.tables = new ArrayList<Table2>();
            }
            // Duplicates are not checked, so adding the same table twice lists it twice.
            this.tables.add(table);
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        if (Logging.isDebugLogging()) {
            SdkLog.info("StatsDbOpenHelper", "onCreate()");
        }

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Logging.isDebugLogging()) {
            SdkLog.info("StatsDbOpenHelper", "onUpgrade(), oldVersion is " + oldVersion
                    + ", newVersion is " + newVersion);
        }
        DbUpgradeHelper.upgrade(db);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Logging.isDebugLogging()) {
            SdkLog.info("StatsDbOpenHelper", "onDowngrade(), oldVersion is " + oldVersion
                    + ", newVersion is " + newVersion);
        }
    }

    @Override
    public final synchronized void close() {
        super.close();
        if (this.tables != null) {
            // The tables keep their helper reference; only this list is emptied.
            this.tables.clear();
        }
    }
}
