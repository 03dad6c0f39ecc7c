/*
 * Persists parameter configurations in a SQLite table, one row per ActiveProtos.ParamConf holding
 * its type, its code and its control entries folded into one JSON text. insertConfigs maps each
 * conf through conf2ContentValues and entriesToJson inside a single transaction. queryConfigs
 * reads every row back and rebuilds each conf with buildParamConf, which parses that JSON into
 * CommonProtos.Entry pairs. The table name is fixed by the constructor and used by every
 * operation, and clear empties the table.
 */
package com.iflytek.statssdk.storage.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.iflytek.common.util.io.IOUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos;
import com.iflytek.statssdk.storage.db.BaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 存储控制信息对应的表
 * @see {@link BaseTable}
 */
public final class ConfigTable extends BaseTable {

	private String tableName;

	public ConfigTable(String tableName) {
		this.tableName = tableName;
	}

	@Override
	protected String createTableSql() {
		StringBuilder builder = new StringBuilder();
		// The table has no uniqueness constraint on type or code, so every insert adds a row, and
		// a conf inserted twice comes back twice from queryConfigs.
		builder.append(" CREATE TABLE IF NOT EXISTS ").append(tableName)
				.append(" ( ").append("id").append(" INTEGER DEFAULT '1' PRIMARY KEY AUTOINCREMENT ")
				.append(" , ").append("type").append(" TEXT ")
				.append(" , ").append("code").append(" TEXT ")
				.append(" , ").append("content").append(" TEXT ")
				.append(" ) ");

		return builder.toString();
	}

	/**
	 *@Description: 从数据库中查询的内容 构造ParamConf
	 *@see{@link ActiveProtos.ParamConf}
	 * */
	private static ActiveProtos.ParamConf buildParamConf(String type, String code, String content) {
		ActiveProtos.ParamConf paramConf = new ActiveProtos.ParamConf();
		paramConf.type = type;
		paramConf.code = code;
		// An empty or null content leaves ctrls as a new ParamConf has it, which is how rows
		// written with a null content (see entriesToJson) are read back.
		if (!TextUtils.isEmpty(content)) {
			// Malformed JSON is swallowed: ctrls stays unset and the conf still carries its type
			// and code.
			try {
				JSONObject jsonObject = new JSONObject(content);
				Iterator<?> it = jsonObject.keys();
				List<CommonProtos.Entry> list = new ArrayList<CommonProtos.Entry>();
				String key;
				String value;
				CommonProtos.Entry entry;
				while (it.hasNext()) {
					key = (String) it.next();
					// getString turns a non-string JSON value into its text, e.g. {"n":5} yields
					// an entry with key "n" and value "5".
					value = jsonObject.getString(key);
					entry  = new CommonProtos.Entry();
					entry.key = key;
					entry.value = value;
					list.add(entry);
				}
				paramConf.ctrls = list.toArray(new CommonProtos.Entry[list.size()]);
			} catch (JSONException e) {

			}
		}
		return paramConf;
	}

	/**
	 * list转换成Json，key为Entry的key
	 * 
	 * @return Json对应的String
	 * */
	private static String entriesToJson(List<CommonProtos.Entry> list) {
        // A null or empty list yields null, which is stored as SQL NULL in the content column.
        if (null == list || list.isEmpty()) {
            return null;
        }
		JSONObject jobj = new JSONObject();
		for (CommonProtos.Entry nv : list) {
			try {
				// A later entry with the same key overwrites an earlier one, e.g. entries (a,1)
				// and (a,2) give {"a":"2"}; an entry whose put throws is skipped.
				jobj.put(nv.key, nv.value);
			} catch (JSONException e) {
			}
		}

		return jobj.toString();
	}

	/**
	 * 插入配置
	 * @param 
     *      configs
	 * @return 始终返回0
	 * @see {@link ActiveProtos.ParamConf}
	 * */
	public int insertConfigs(final List<ActiveProtos.ParamConf> configs) {
		final String tag = "LogConfigTable";
		if (Logging.isDebugLogging()) {
			SdkLog.debug(tag, "insert(), configs is " + configs);
		}
		int id = 0;
		SQLiteDatabase db = getDatabase();
		if (null != db) {
			// Any exception stops the loop and is swallowed; setTransactionSuccessful is then
			// skipped, so endTransaction rolls the batch back and either every conf is stored or
			// none is.
			try {
				db.beginTransaction();

				String selection = "type=?&code=?";
				for (ActiveProtos.ParamConf conf : configs) {
					
					ContentValues values = conf2ContentValues(conf);
					String[] selectionArgs = new String[] {conf.type, conf.code};
					if (Logging.isDebugLogging()) {
						SdkLog.debug(tag, "insert(), config is empty, must insert!");
					}
					// The insert does no lookup for an existing row, and the returned row id is
					// discarded.
					db.insert(tableName, null, values);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				try {
					db.endTransaction();
				} catch (Exception e) {
				}
			}
		}
		return id;
	}

	/**
	 * @param {@link ActiveProtos.ParamConf}	
	 * @return 由配置信息 生成ContentValues
	 * */
	private ContentValues conf2ContentValues(ActiveProtos.ParamConf conf) {
		// A null conf yields null values rather than an empty ContentValues.
		ContentValues values = conf == null ? null : new ContentValues();
		if (null != conf) {
			values.put("type", conf.type);
			values.put("code", conf.code);
			values.put("content", entriesToJson(Arrays.asList(conf.ctrls)));
		}
		return values;
	}

	/**
	 * 清空配置表
	 * */
	public void clear(){
		SQLiteDatabase db = getDatabase();
		if(null != db){
			try {
				// A null where clause deletes every row; failures are swallowed.
				db.delete(tableName, null, null);
			} catch (Exception e) {
			}
		}
	}

	public List<ActiveProtos.ParamConf> queryConfigs() {
		final String tag = "LogConfigTable";
		List<ActiveProtos.ParamConf> list = null;

		SQLiteDatabase db = getDatabase();
		if (null != db) {
			Cursor cursor = null;
			try {
				// No ordering is requested, so rows come back in whatever order SQLite returns
				// them.
				cursor = db.query(tableName, null, null, null, null, null, null, null);
				// The method returns null rather than an empty list when there is no database, the
				// table is empty or any read fails, so callers must handle null.
				if (null != cursor && cursor.moveToFirst()) {
					int typeInds = cursor.getColumnIndexOrThrow("type");
					int codeInds = cursor.getColumnIndexOrThrow("code");
					int contentInds = cursor.getColumnIndexOrThrow("content");
					list = new ArrayList<ActiveProtos.ParamConf>();
					ActiveProtos.ParamConf config;
					do {
						config = buildParamConf(
								cursor.getString(typeInds),
								cursor.getString(codeInds),
								cursor.getString(contentInds)
						);
						list.add(config);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				if (Logging.isDebugLogging()) {
					SdkLog.debug(tag, "", e);
				}
				// A failure partway through the cursor discards the confs already read.
				list = null;
			} finally {
				IOUtils.closeQuietly(cursor);
			}
		}

		return list;
	}
	
}
