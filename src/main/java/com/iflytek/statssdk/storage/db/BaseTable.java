/*
 * Base for tables backed by StatsDbOpenHelper. setOpenHelper stores the helper and opens the
 * database at once. Each getDatabase call runs the subclass's createTableSql until it succeeds
 * once for this instance. Opening is retried once on exception, and any failure yields null
 * instead of throwing.
 */
package com.iflytek.statssdk.storage.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 表操作基类
 */
public abstract class BaseTable implements Table2 {

    /**
     * Null until setOpenHelper; openDatabase returns null meanwhile.
     */
    private StatsDbOpenHelper helper;

    /**
     * Per instance: the create statement runs on the first call in each process and is re-run on
     * later calls while it keeps throwing, so it should tolerate an existing table.
     */
    private boolean tableCreated = false;

    /**
     * 获取可写数据库操作句柄{@link SQLiteDatabase}，首次获取时创建表
     */
    protected final SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;

        try {
            db = openDatabase();
        } catch (Exception e) {
            try {
                // Single retry; a second failure leaves db null and skips table creation.
                db = openDatabase();
            } catch (Exception e1) {
            }
        }

        if (!this.tableCreated && db != null) {
            if (db != null) {
                try {
                    String sql = createTableSql();
                    db.execSQL(sql);
                    this.tableCreated = true;
                } catch (Exception e) {
                }
            }
        }

        return db;
    }

    /**
     * 设置数据库封装器
     */
    @Override
    public final void setOpenHelper(StatsDbOpenHelper helper) {
        this.helper = helper;
        // Opens eagerly so the table exists as soon as the helper is attached.
        getDatabase();
    }

    /**
     * 打开数据库
     *
     * @return db {@link SQLiteDatabase}
     */
    private SQLiteDatabase openDatabase() {
        return this.helper != null ? this.helper.getWritableDatabase() : null;
    }

    /**
     * 表创建SQL语句
     *
     * @return SQL语句
     */
    protected abstract java.lang.String createTableSql();
}
