/*
 * Serves the downloaded table through two uri forms: the whole table and one row by id. onCreate
 * builds the authority from the package name and stores it in DownloadedContract's static fields,
 * so code reading those fields gets the right uri only after the provider is created. Every query,
 * update and delete maps its uri to a where clause through where(), which rejects unknown uris.
 * Each write notifies observers.
 */
package com.alnedex.hmreader.common.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The finished downloads ("downloaded" table), which DownloadReceiver moves there from the
 * downloading table; its authority is the app's package + ".downloaded.provider".
 */
public class DownloadedProvider extends ContentProvider {

    private static final int DIR = 1;
    private static final int ITEM = 2;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // This must run before the matcher is filled, because the matcher registers these same
        // strings.
        DownloadedContract.authority = getContext().getPackageName() + ".downloaded.provider";
        DownloadedContract.contentUri = Uri.parse("content://" + DownloadedContract.authority + "/downloaded");
        uriMatcher.addURI(DownloadedContract.authority, "downloaded", DIR);
        uriMatcher.addURI(DownloadedContract.authority, "downloaded/#", ITEM);
        dbHelper = new DownloadDatabaseHelper(getContext());
        return true;
    }

    /**
     * The caller's selection, narrowed to the row of an item uri.
     */
    private String where(Uri uri, String selection) {
        // For an item uri the id is ANDed with the caller's selection. For example,
        // ".../downloaded/5" with "title=?" gives "(title=?) AND _id = 5".
        if (uriMatcher.match(uri) == ITEM) {
            String item = BaseColumns._ID + " = " + ContentUris.parseId(uri);
            return selection == null ? item : "(" + selection + ") AND " + item;
        }
        if (uriMatcher.match(uri) == DIR) {
            return selection;
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Any uri that is not an item, unknown ones included, gets the dir type.
        return (uriMatcher.match(uri) == ITEM ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
                + DownloadedContract.authority + ".downloaded";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row always goes into the downloaded table, whatever the uri form. SQLite's -1 for a
        // failed insert becomes null, and no change is notified.
        long id = dbHelper.getWritableDatabase().insert("downloaded", null, values);
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(DownloadedContract.contentUri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("downloaded", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // The cursor watches the queried uri, so a notifyChange on it refreshes readers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update("downloaded", values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete("downloaded", where(uri, selection), selectionArgs);
        // The whole table uri is notified, not the one passed in, so observers of the table also
        // hear about deletes by id.
        getContext().getContentResolver().notifyChange(DownloadedContract.contentUri, null);
        return count;
    }
}
