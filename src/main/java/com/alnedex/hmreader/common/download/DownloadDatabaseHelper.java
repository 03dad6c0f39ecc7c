/*
 * Creates the SQLite file that both download providers share. It holds one table for downloads in
 * progress and one for finished downloads. The downloaded table keeps the descriptive and outer_*
 * columns of the downloading table but has no status, control, current_bytes or notification
 * flags, so moving a row between the two drops only its transfer state.
 */
package com.alnedex.hmreader.common.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind DownloadingProvider and DownloadedProvider: the "downloading" table of
 * downloads in progress and the "downloaded" table of finished ones.
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    public DownloadDatabaseHelper(Context context) {
        // The schema is version 1. onCreate runs only when the file is first made, so an existing
        // install keeps the tables exactly as they were first created.
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new row starts as pending (190) with control 0, which is what DownloadService's query
        // "control=0 AND status<200" picks up. A total_bytes of -1 means the size is not yet
        // known.
        db.execSQL("CREATE TABLE downloading ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uri TEXT,"
                + "_data TEXT,"
                + "title TEXT,"
                + "description TEXT,"
                + "mimetype TEXT,"
                + "status INTEGER DEFAULT " + DownloadContract.STATUS_PENDING + ","
                + "control INTEGER DEFAULT 0,"
                + "current_bytes INTEGER DEFAULT 0,"
                + "total_bytes INTEGER DEFAULT -1,"
                + "last_modified INTEGER,"
                + "visibility INTEGER DEFAULT 0,"
                + "notification_when_downloading INTEGER DEFAULT 0,"
                + "notification_when_downloaded INTEGER DEFAULT 0,"
                + "open_when_downloaded INTEGER DEFAULT 0,"
                + "duration TEXT,"
                + "thumbnail TEXT,"
                + "media_type TEXT,"
                + "outer_id TEXT,"
                + "outer_type TEXT,"
                + "outer_sort INTEGER DEFAULT 0,"
                + "outer_item_id TEXT)");
        db.execSQL("CREATE TABLE downloaded ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uri TEXT,"
                + "_data TEXT,"
                + "title TEXT,"
                + "description TEXT,"
                + "mimetype TEXT,"
                + "total_bytes INTEGER DEFAULT -1,"
                + "last_modified INTEGER,"
                + "visibility INTEGER DEFAULT 0,"
                + "duration TEXT,"
                + "thumbnail TEXT,"
                + "media_type TEXT,"
                + "outer_id TEXT,"
                + "outer_type TEXT,"
                + "outer_sort INTEGER DEFAULT 0,"
                + "outer_item_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
