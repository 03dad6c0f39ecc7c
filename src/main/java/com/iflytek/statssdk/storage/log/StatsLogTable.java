/*
 * Stores StatsLogEntity records as plain columns (count, version and channel alongside the shared
 * event fields) with no payload blob. It plugs into the insert, trim and query flow of
 * BaseLogTable, mapping each entity to a row in toContentValues and back in queryEntities. Its row
 * cap comes from LogConfigurationController.getMaxNum instead of getBatchMaxNum.
 */
package com.iflytek.statssdk.storage.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.common.util.io.IOUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.StatsLogEntity;
import com.iflytek.statssdk.log.SdkLog;

import java.util.ArrayList;

public final class StatsLogTable extends BaseLogTable {

	public StatsLogTable(String name) {
		super(name);
	}

    @Override
    protected int getMaxCount(){
        // insertLogs in BaseLogTable uses this as the per-importance row limit before trimming the
        // oldest rows.
        return LogConfigurationController.getMaxNum();
    }

	@Override
	protected String createTableSql() {
		StringBuilder builder = new StringBuilder();
		// Column set differs from CommonLogTable; this layout must match toContentValues and
		// queryEntities below.
		builder.append(" CREATE TABLE IF NOT EXISTS ").append(super.getName())
				.append(" ( ").append("id").append(" INTEGER DEFAULT '1' PRIMARY KEY AUTOINCREMENT ")
				.append(" , ").append("etype").append(" TEXT ")
				.append(" , ").append("ectrl").append(" TEXT ")
				.append(" , ").append("timely").append(" INTEGER ")
				.append(" , ").append("impt").append(" INTEGER ")
				.append(" , ").append("ename").append(" TEXT ")
				.append(" , ").append("count").append(" INTEGER ")
				.append(" , ").append("version").append(" TEXT ")
				.append(" , ").append("df").append(" TEXT ")
				.append(" , ").append("time").append(" INTEGER ")
				.append(" ) ");
		return builder.toString();
	}

	@Override
	protected ContentValues toContentValues(LogEntity baseEntity) {
		ContentValues cv = new ContentValues();
		// Every record passed in must be a StatsLogEntity; any other LogEntity throws
		// ClassCastException, which inside insertLogs stops the loop and rolls back the whole
		// batch.
		StatsLogEntity entity = (StatsLogEntity) baseEntity;
		cv.put("etype", entity.eventType);
		cv.put("ectrl", baseEntity.getControlCode());
		cv.put("impt", baseEntity.getImportance());
		cv.put("timely", baseEntity.getTimely());
		cv.put("ename", entity.eventName);
		cv.put("count", entity.count);
		cv.put("version", entity.version);
		// The channel is kept in the df column and read back from it as the channel constructor
		// argument.
		cv.put("df", entity.channel);
		cv.put("time", baseEntity.time);
		return cv;
	}

	@Override
	protected ArrayList<LogEntity> queryEntities(String tableName, String selection,
												  String[] selectionArgs, String orderBy, String limit) {
		final String TAG = "StatisticsLogTable";
		if (Logging.isDebugLogging()) {
			SdkLog.debug(TAG, "queryEntities()");
		}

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
				// No database, no matching row or an exception all end at the null return below,
				// never at an empty list.
				if(cursor != null && cursor.moveToFirst()) {
					// A missing column makes getColumnIndexOrThrow throw, which is caught and
					// leads to null.
					int idInds = cursor.getColumnIndexOrThrow("id");
					int eventTypeInds = cursor.getColumnIndexOrThrow("etype");
					int controlCodeInds = cursor.getColumnIndexOrThrow("ectrl");
					int timelyInds = cursor.getColumnIndexOrThrow("timely");
					int importanceInds = cursor.getColumnIndexOrThrow("impt");
					int eventNameInds = cursor.getColumnIndexOrThrow("ename");
					int countInds = cursor.getColumnIndexOrThrow("count");
					int versionInds = cursor.getColumnIndexOrThrow("version");
					int channelInds = cursor.getColumnIndexOrThrow("df");
					int timeInds = cursor.getColumnIndexOrThrow("time");

					StatsLogEntity entity;
					ArrayList<LogEntity> results = new ArrayList<LogEntity>();
					do {
						String eventType = cursor.getString(eventTypeInds);
						String eventName = cursor.getString(eventNameInds);
						int count = cursor.getInt(countInds);
						String version = cursor.getString(versionInds);
						String channel = cursor.getString(channelInds);
						long time = cursor.getLong(timeInds);

						entity = new StatsLogEntity(
								eventType,
								eventName,
								count,
								version, channel
						);
						// The id, time, control code, timeliness and importance are set after
						// construction from their columns, matching what toContentValues wrote.
						entity.id = cursor.getInt(idInds);
						entity.time = time;
						entity.setControlCode(cursor.getString(controlCodeInds));
						entity.setTimely(cursor.getInt(timelyInds));
						entity.setImportance(cursor.getInt(importanceInds));

						if (Logging.isDebugLogging()) {
							SdkLog.debug(TAG, "queryEntities(), entity is " + entity);
						}

						results.add(entity);
					} while (cursor.moveToNext());

					return results;
				}
			} catch (Exception e) {
				// A failure discards the entities already read and falls through to return null.
				if (Logging.isDebugLogging()) {
					SdkLog.error(TAG, "db operation error:" + e);
				}
			}finally {
				IOUtils.closeQuietly(cursor);
			}
		}

		return null;
	}

}
