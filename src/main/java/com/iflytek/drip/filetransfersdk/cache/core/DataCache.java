/*
 * Maps annotated objects to SQLite rows by reflection. A subclass attaches an SQLiteOpenHelper and
 * then calls the protected sync methods. Each of them goes through open, which creates the class's
 * table the first time this instance touches it. They also go through toValues or fromCursor,
 * which copy field values to and from columns by field type. All work runs on the calling thread.
 */
package com.iflytek.drip.filetransfersdk.cache.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.drip.filetransfersdk.cache.annotation.Column;
import com.iflytek.drip.filetransfersdk.cache.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores objects whose fields carry {@link Column} in the table their class names with
 * {@link Table}; the row id goes to {@link CacheSupport#mDbId}. Tables are made on first use.
 */
public abstract class DataCache {

	/**
	 * The autoincrement primary key of every table; its value lives in mDbId, not in a Column
	 * field.
	 */
	private static final String ID_COLUMN = "_id";

	/**
	 * Must be set by attach before any other call, because open uses it directly.
	 */
	private SQLiteOpenHelper helper;
	/**
	 * Table names for which this instance has run CREATE. The statement is CREATE TABLE IF NOT
	 * EXISTS, so an existing table is left as it is, and a Column added later gets no column in
	 * it.
	 */
	private final Set<String> createdTables = new HashSet<String>();

	public void attach(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	private static String tableOf(Class<?> cls) {
		// The nearest Table annotation up the class chain wins. Example: Foo extends Bar and only
		// Bar has Table t, so the name is t; with no annotation at all it is Foo.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			Table table = c.getAnnotation(Table.class);
			if (table != null) {
				return table.name();
			}
		}
		return cls.getSimpleName();
	}

	private static List<Field> columnsOf(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		// A class's own fields come before its superclasses' fields; within one class the order is
		// whatever getDeclaredFields gives, which is unspecified.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getAnnotation(Column.class) != null) {
					// Lets private fields be read and written.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == byte[].class) {
			return "BLOB";
		} else if (type == float.class || type == double.class) {
			return "REAL";
		}
		// Every other type, boolean, int, long and boxed types among them, is INTEGER.
		return "INTEGER";
	}

	/**
	 * Synchronized, so two threads cannot both build and record the same table.
	 */
	private synchronized SQLiteDatabase open(Class<?> cls) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = tableOf(cls);
		if (!createdTables.contains(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
					.append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columnsOf(cls)) {
				sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ')
						.append(sqlType(field.getType()));
			}
			db.execSQL(sql.append(')').toString());
			// Recorded only after execSQL succeeds, so a failed CREATE is tried again on the next
			// call.
			createdTables.add(table);
		}
		return db;
	}

	/**
	 * The _id column is never put here, so each insert gets a new id; saving one object twice
	 * stores two rows.
	 */
	private static ContentValues toValues(Object obj) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columnsOf(obj.getClass())) {
			String name = field.getAnnotation(Column.class).name();
			Object value = field.get(obj);
			Class<?> type = field.getType();
			if (value == null) {
				values.putNull(name);
			} else if (type == String.class) {
				values.put(name, (String) value);
			} else if (type == byte[].class) {
				values.put(name, (byte[]) value);
			} else if (type == boolean.class) {
				// Booleans go in as 1 or 0; fromCursor reads any nonzero value as true.
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else if (type == float.class || type == double.class) {
				values.put(name, ((Number) value).doubleValue());
			} else {
				// Any other field type must hold a Number, or the cast throws ClassCastException.
				values.put(name, ((Number) value).longValue());
			}
		}
		return values;
	}

	private static <E> E fromCursor(Class<E> cls, Cursor cursor) throws Exception {
		// Needs an accessible no-argument constructor.
		E obj = cls.newInstance();
		for (Field field : columnsOf(cls)) {
			int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
			// A missing or NULL column leaves the field at the value the constructor gave it.
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Class<?> type = field.getType();
			// Only these seven types are read back; fields of other types keep their constructor
			// value.
			if (type == String.class) {
				field.set(obj, cursor.getString(index));
			} else if (type == byte[].class) {
				field.set(obj, cursor.getBlob(index));
			} else if (type == int.class) {
				field.setInt(obj, cursor.getInt(index));
			} else if (type == long.class) {
				field.setLong(obj, cursor.getLong(index));
			} else if (type == boolean.class) {
				field.setBoolean(obj, cursor.getInt(index) != 0);
			} else if (type == float.class) {
				field.setFloat(obj, cursor.getFloat(index));
			} else if (type == double.class) {
				field.setDouble(obj, cursor.getDouble(index));
			}
		}
		((CacheSupport) obj).mDbId = cursor.getLong(cursor.getColumnIndex(ID_COLUMN));
		return obj;
	}

	protected <E extends CacheSupport> List<E> syncFind(Class<E> cls, ClusterQuery query) {
		List<E> result = new ArrayList<E>();
		Cursor cursor = null;
		try {
			// Rows come ordered by _id, which is insertion order; a query with no where clause
			// selects every row.
			cursor = open(cls).query(tableOf(cls), null, query.where, query.whereArgs, null, null, ID_COLUMN);
			while (cursor.moveToNext()) {
				result.add(fromCursor(cls, cursor));
			}
		} catch (Exception e) {
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	protected <E extends CacheSupport> E syncFindFirst(Class<E> cls, ClusterQuery query) {
		List<E> list = syncFind(cls, query);
		// The first row by _id, or null when nothing matches.
		return list.isEmpty() ? null : list.get(0);
	}

	protected boolean syncSave(CacheSupport obj) {
		try {
			long id = open(obj.getClass()).insert(tableOf(obj.getClass()), null, toValues(obj));
			// insert returns -1 on failure, and mDbId then keeps its old value.
			if (id != -1) {
				obj.mDbId = id;
			}
			return id != -1;
		} catch (IllegalAccessException e) {
			return false;
		}
	}

	protected int syncUpdate(CacheSupport obj, String where, String... whereArgs) {
		try {
			// Writes every Column field, nulls included, to each row the where clause matches; a
			// null clause updates every row. It returns the number of rows changed.
			return open(obj.getClass()).update(tableOf(obj.getClass()), toValues(obj), where, whereArgs);
		} catch (IllegalAccessException e) {
			return 0;
		}
	}

	/** The first string is the where clause and the rest its arguments; none deletes every row. */
	protected int syncDelete(Class<?> cls, String... whereAndArgs) {
		String where = null;
		String[] args = null;
		// Example: url=? followed by a gives where url=? with args [a]; one string alone gives an
		// empty args array.
		if (whereAndArgs != null && whereAndArgs.length > 0) {
			where = whereAndArgs[0];
			args = new String[whereAndArgs.length - 1];
			System.arraycopy(whereAndArgs, 1, args, 0, args.length);
		}
		return open(cls).delete(tableOf(cls), where, args);
	}
}
