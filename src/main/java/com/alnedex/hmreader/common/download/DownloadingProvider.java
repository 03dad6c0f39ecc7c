/*
 * Serves the downloading table through a content provider and keeps DownloadService running while
 * rows change. onCreate derives the authority and content URI from the app's package name, writes
 * them into DownloadContract, and registers a directory path and a numeric item path. Insert,
 * query, update and delete catch their own exceptions and return null or 0, while getType throws
 * for an unknown URI. Insert starts DownloadService, update starts it when control is written, and
 * each write notifies observers.
 */
package com.alnedex.hmreader.common.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.iflytek.lab.util.Logging;

/**
 * 正在下载历史记录的ContentProvider
 * 
 */
public class DownloadingProvider extends ContentProvider {

	private SQLiteOpenHelper dbHelper;

	// 单条数据条目的mime类型
	private static String itemMimeType = "";
	// 所有数据的mime类型
	private static String dirMimeType = "";

	// UriMatcher
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private static final int DIR = 1;
	private static final int ITEM = 2;

	@Override
	public boolean onCreate() {
		Logging.d("Download", "DownloadListProvider onCreate");
        // These assignments overwrite DownloadContract's static fields, so code reading
        // DownloadContract.contentUri sees the package-based URI only after this provider is
        // created.
        DownloadContract.authority = getContext().getApplicationContext().getPackageName() + ".downloading.provider";
        DownloadContract.contentUri = Uri.parse("content://"+ DownloadContract.authority+"/downloading");
        dirMimeType = "vnd.android.cursor.dir/vnd."
                + DownloadContract.authority + ".downloading";
        itemMimeType = "vnd.android.cursor.item/vnd."
                + DownloadContract.authority + ".downloading";

        // The # segment matches digits only, so an item URI is the directory URI plus a numeric
        // row id, for example .../downloading/5.
        uriMatcher.addURI(DownloadContract.authority, "downloading", DIR);
        uriMatcher.addURI(DownloadContract.authority, "downloading/#", ITEM);
		// If the helper cannot be built, the provider reports failure and dbHelper stays null.
		try {
			dbHelper = new DownloadDatabaseHelper(getContext());
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public String getType(@NonNull Uri uri) {
		Logging.d("Download", "DownloadListProvider getType");
		String retMimeType = "";
		switch (uriMatcher.match(uri)) {
		case DIR:
			retMimeType = dirMimeType;
			break;
		case ITEM:
			retMimeType = itemMimeType;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return retMimeType;
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		Logging.d("Download", "insert");
		Uri result = null;
		try {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			// Only the directory URI accepts inserts; any other URI, including an item URI, lands
			// in the catch and returns null.
			if (uriMatcher.match(uri) != DIR) {
				throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
			}
            Context context = getContext();
			if (context != null) {
				// The service is started before the row is written, even if the insert then fails.
				context.startService(
						new Intent(context, DownloadService.class));
			}
			long id = database.insert("downloading", null, values);

			// SQLiteDatabase.insert returns -1 on failure; result then stays null and no change is
			// announced.
			if (id != -1) {
				result = ContentUris.withAppendedId(
						DownloadContract.contentUri, id);

				if (context != null) {
					context.getContentResolver()
							.notifyChange(uri, null);
				}
			}
		} catch(Exception e) {
			return null;
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();
			switch (uriMatcher.match(uri)) {
			case DIR:
				sqliteQueryBuilder.setTables("downloading");
				break;
			case ITEM:
				sqliteQueryBuilder.setTables("downloading");
				sqliteQueryBuilder.appendWhere(BaseColumns._ID + "=");
				// The id segment is appended as raw text, and the builder joins it to any caller
				// selection with AND.
				sqliteQueryBuilder.appendWhere(uri.getPathSegments().get(1));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			ret = sqliteQueryBuilder.query(database, projection, selection,
                    selectionArgs, null, null, sortOrder);
			if(ret != null){
				ret = new CursorWrapper(ret);
			}
			if (ret != null) {
				// Registering the notification URI lets holders of this cursor be told when
				// notifyChange fires on it.
				ret.setNotificationUri(getContext().getContentResolver(), uri);
			}
		} catch (Exception e) {
			return null;
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updatedCount = 0;
		try {
			SQLiteDatabase database = dbHelper.getWritableDatabase();

            // Read before the switch, so the service wake-up below depends only on whether control
            // was supplied, not on how many rows changed.
            Integer control = values.getAsInteger("control");
            boolean isUpdatingControl = (control != null);

			switch (uriMatcher.match(uri)) {
			case DIR:
			case ITEM:
				// With an item URI and a selection the clause becomes ( selection ) AND ( _id = n
				// ). A directory URI with no selection leaves the clause empty, which updates
				// every row.
				String where = "";
				if (selection != null) {
					if (uriMatcher.match(uri) == DIR) {
						where += "( " + selection + " )";
					} else {
						where += "( " + selection + " ) AND ";
					}
				}
				if (uriMatcher.match(uri) == ITEM) {
					long docId = Long.parseLong(uri.getPathSegments().get(1));
					where += " ( "
							+ BaseColumns._ID + " = " + docId + " ) ";
				}
				int count = 0;
				// Empty values skip the database call and count stays 0, but observers are still
				// notified.
				if (values.size() > 0) {
					count = database.update("downloading", values,
							where, selectionArgs);
				}
				getContext().getContentResolver().notifyChange(uri, null);
				updatedCount = count;
				// 激活downloadService并启动排队下载
				if (isUpdatingControl) {
					Context context = getContext();
					context.startService(
                            new Intent(context, DownloadService.class));
				}
				break;
			default:
				throw new UnsupportedOperationException("Cannot update URI: " + uri);
			}
			return updatedCount;
		} catch (Exception e) {
			return 0;
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logging.d("Download", "delete");
		int retVal = 0;
		try {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case DIR:
                case ITEM:
                    // Built the same way as in update; an empty clause on the directory URI
                    // deletes every row.
                    String where = "";
                    if (selection != null) {
                        if (uriMatcher.match(uri) == DIR) {
                            where += "( " + selection + " )";
                        } else {
                            where += "( " + selection + " ) AND ";
                        }
                    }
                    if (uriMatcher.match(uri) == ITEM) {
                        long docId = Long
                                .parseLong(uri.getPathSegments().get(1));
                        where += " ( "
                                + BaseColumns._ID + " = " + docId + " ) ";
                    }
                    int count = database.delete(
                            "downloading",
                            where, selectionArgs);
                    // Notifies the directory URI even when an item URI was deleted, so observers
                    // registered on the directory hear every delete.
                    getContext().getContentResolver().notifyChange(
                            DownloadContract.contentUri, null);
                    retVal = count;
                    break;
                default:
                    throw new UnsupportedOperationException("Cannot delete URI: " + uri);
            }
        } catch(Exception e) {
			return 0;
		}
		return retVal;
	}

}
