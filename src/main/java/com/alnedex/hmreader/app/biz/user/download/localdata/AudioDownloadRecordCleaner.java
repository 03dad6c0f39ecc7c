/*
 * Removes the local traces of an audio download identified by its outer id and outer type.
 * removeRecord reads file paths from the matching DownloadedContract rows, deletes those files on
 * a background executor, and then deletes the rows. syncRecordVisibility then uses the two count
 * methods to decide whether the matching AudioDownloadRecord in AudioDownloadRecordStore is
 * deleted, hidden or left as it is. Every query uses the application's ContentResolver with the
 * same outer_id/outer_type selection.
 */
package com.alnedex.hmreader.app.biz.user.download.localdata;

import android.content.ContentResolver;
import android.database.Cursor;

import com.iflytek.lab.util.CommonExecutor;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.download.DownloadContract;
import com.alnedex.hmreader.common.download.DownloadedContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioDownloadRecordCleaner {

    private static AudioDownloadRecordCleaner instance;

    private AudioDownloadRecordCleaner() {

    }

    public static AudioDownloadRecordCleaner getInstance() {
        if (instance == null) {
            instance = new AudioDownloadRecordCleaner();
        }
        return instance;
    }

    /**
     * Counts the rows in DownloadedContract that match the record's outer id and type. A null
     * cursor counts as 0.
     */
    public int countTaskRows(AudioDownloadRecord record) {
        Cursor taskCursor = HMApp.getApp().getContentResolver().query(DownloadedContract.contentUri,
                null,
                "outer_id=? AND outer_type=?",
                new String[] {record.getOuterId(), record.getOuterType()},
                null);
        int taskCount = 0;
        if (taskCursor != null) {
            taskCount = taskCursor.getCount();
            taskCursor.close();
        }
        return taskCount;
    }

    /**
     * Same count, but against DownloadContract instead of DownloadedContract.
     */
    public int countFileRows(AudioDownloadRecord record) {
        Cursor taskCursor = HMApp.getApp().getContentResolver().query(DownloadContract.contentUri,
                null,
                "outer_id=? AND outer_type=?",
                new String[] {record.getOuterId(), record.getOuterType()},
                null);
        int taskCount = 0;
        if (taskCursor != null) {
            taskCount = taskCursor.getCount();
            taskCursor.close();
        }
        return taskCount;
    }

    public void removeRecord(AudioDownloadRecord record) {
        ContentResolver resolver = HMApp.getApp().getContentResolver();
        // The paths must be read before the delete below. Once the rows are gone, this query would
        // find nothing to remove from disk.
        Cursor cursor = resolver.query(DownloadedContract.contentUri,
                new String[] {"_data"},
                "outer_id=? AND outer_type=?",
                new String[] {record.getOuterId(), record.getOuterType()},
                null);
        if (cursor != null) {
            final List<String> dataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                dataList.add(cursor.getString(cursor.getColumnIndex("_data")));
            }
            // Files are deleted asynchronously from a copied list of paths, so they may still
            // exist after this method returns. The cursor is only needed for the loop above.
            CommonExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (String data : dataList) {
                        File file = new File(data);
                        file.delete();
                    }
                }
            });
            cursor.close();
        }

        resolver.delete(DownloadedContract.contentUri, "outer_id=? AND outer_type=?",
                new String[] {record.getOuterId(), record.getOuterType()});
        syncRecordVisibility(record);
    }

    /**
     * While DownloadedContract rows remain, nothing changes. Once none are left, the stored record
     * is deleted if DownloadContract also has no rows. Otherwise it is kept but marked invisible.
     */
    private void syncRecordVisibility(AudioDownloadRecord record) {
        int taskRows = countTaskRows(record);
        int fileRows = countFileRows(record);
        if (taskRows == 0) {
            AudioDownloadRecord r = AudioDownloadRecordStore.getInstance().findByOuterId(record.getOuterId(), record.getOuterType());
            if (r != null) {
                if (fileRows == 0) {
                    AudioDownloadRecordStore.getInstance().delete(r);
                } else {
                    r.setVisibility(false);
                    AudioDownloadRecordStore.getInstance().update(r);
                }
            }
        }
    }
}
