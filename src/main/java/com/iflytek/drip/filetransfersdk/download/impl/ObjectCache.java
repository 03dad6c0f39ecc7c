/*
 * Opens one SQLite database, named by the configuration and placed in the disk cache directory
 * when one is set. It attaches an instance of each configured cache class to that same helper. A
 * version upgrade drops every user table. The first cache that is a TaskCache is kept for
 * getTaskCache, so init must run before that returns anything.
 */
package com.iflytek.drip.filetransfersdk.download.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.drip.filetransfersdk.cache.core.DataCache;
import com.iflytek.drip.filetransfersdk.cache.core.ObjectCacheConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The task database of one manager: opens it as its configuration says and holds the task cache
 * registered in it.
 */
public class ObjectCache {

    /**
     * Null until init, and stays null when no configured cache is a TaskCache.
     */
    private TaskCache taskCache;

    protected void init(Context context, ObjectCacheConfiguration configuration) {
        String name = configuration.getDbName();
        if (configuration.getDiskCache() != null && configuration.getDiskCache().getCacheDirectory() != null) {
            // E.g. directory /sdcard/app and name tasks.db give /sdcard/app/tasks.db; without a
            // directory the bare name goes to the app's default database folder.
            name = new File(configuration.getDiskCache().getCacheDirectory(), name).getAbsolutePath();
        }
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, configuration.getDbVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Tables are made again on first use, from the current columns.
                List<String> tables = new ArrayList<String>();
                Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
                // Names are gathered and the cursor closed before any table is dropped.
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
                cursor.close();
                for (String table : tables) {
                    db.execSQL("DROP TABLE IF EXISTS " + table);
                }
            }
        };
        for (Class<? extends DataCache> cacheClass : configuration.getCaches()) {
            try {
                // Needs a public no-argument constructor; any failure stops init with
                // IllegalArgumentException, and the caches attached before it stay attached.
                DataCache cache = cacheClass.newInstance();
                cache.attach(helper);
                if (taskCache == null && cache instanceof TaskCache) {
                    taskCache = (TaskCache) cache;
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot create cache " + cacheClass, e);
            }
        }
    }

    public TaskCache getTaskCache() {
        return taskCache;
    }
}
