package com.iflytek.statssdk.storage.db;

import android.content.Context;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.log.SdkLog;

/**
 * SQLite数据库控制类
 */
public final class StorageManager2 {

    private static StorageManager2 instance; // 单例模式

    private boolean initialized; // 判断db是否初始化

    private StatsDbOpenHelper dbHelper;

    /**
     * Lazily created under the class lock, so concurrent callers share one instance.
     */
    public static synchronized StorageManager2 getInstance() {
        if (instance == null) {
            instance = new StorageManager2();
        }
        return instance;
    }

    private StorageManager2() {
        this.initialized = false;
    }

    public final void init(Context context) {
        if (Logging.isDebugLogging()) {
            SdkLog.info("LogDbController", "init()");
        }

        // Only the first Context is used; repeated init calls keep the existing helper.
        if (!this.initialized) {
            this.dbHelper = new StatsDbOpenHelper(context);
            this.initialized = true;
        }
    }

    public final void addTable(Table2 table) {
        // Without a prior init the table is dropped silently and never gets a database.
        if (this.dbHelper != null) {
            this.dbHelper.addTable(table);
        }
    }

}
