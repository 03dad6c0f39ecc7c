/*
 * Opens the greenDAO database and, on a schema upgrade, brings each listed DAO's table in line
 * with the live database. Tables that do not exist are created through the DAO's static
 * createTable. Tables that exist get an ALTER TABLE ADD COLUMN for every entity property that has
 * no matching column, with a @DefaultValue default when the field declares one. Progress goes to
 * an optional UpgradeListener as onVersionChanged and onMigrationStep, with step 0 for start and 1
 * for done. The upgrading flag is set in onConfigure or onUpgrade and cleared only by endUpgrade,
 * and it keeps notifyVersionChanged silent while a migration is under way.
 */
package com.alnedex.hmreader.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.DaoMaster;
import com.alnedex.hmreader.app.bean.TextChapterInfoDao;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

public class DbOpenHelper extends DaoMaster.OpenHelper {

    /**
     * Receiver of progress callbacks; it may be null, so every use checks it first.
     */
    private UpgradeListener listener;
    /**
     * DAO classes whose tables onUpgrade creates or extends, processed in array order.
     */
    private final Class<? extends AbstractDao<?, ?>>[] daoClasses;
    /**
     * True from onConfigure (for version 140 or 0) or from onUpgrade until a caller invokes
     * endUpgrade; while it is true, notifyVersionChanged posts nothing.
     */
    private boolean upgrading = false;

    public DbOpenHelper(Context context, String name,
                        Class<? extends AbstractDao<?, ?>>[] daoClasses,
                        UpgradeListener listener) {
        super(context, name);
        this.daoClasses = daoClasses;
        this.listener = listener;
    }

    /**
     * Called by the owner once the migration has finished, which lets notifyVersionChanged report
     * again.
     */
    public void endUpgrade() {
        upgrading = false;
    }

    /**
     * Reports the given version as both old and new, then migration step 0, as two separate
     * UI-thread posts; it does nothing while an upgrade is flagged. The listener is checked inside
     * each Runnable, at the time it runs.
     */
    public void notifyVersionChanged(final int version) {
        if (!upgrading) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVersionChanged(version, version);
                    }
                }
            });

            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMigrationStep(version, version, 0);
                    }
                }
            });
        }
    }

    /**
     * Runs before onCreate or onUpgrade. SQLite reports version 0 for a database whose schema has
     * not been created yet; for 0 or 140 the upgrade flag is raised and both start callbacks are
     * posted together in one Runnable.
     */
    @Override
    public void onConfigure(final SQLiteDatabase db) {
        super.onConfigure(db);
        if (db != null) {
            final int version = db.getVersion();
            if (version == 140 || version == 0) {
                upgrading = true;
                if (listener != null) {
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onVersionChanged(version, version);
                                listener.onMigrationStep(version, version, 0);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Raises the flag and calls onVersionChanged synchronously on the calling thread. It then
     * hands the table reconciliation to CommonExecutor, whose completion callback reports step 1.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        upgrading = true;
        if (listener != null) {
            listener.onVersionChanged(oldVersion, newVersion);
        }
        CommonExecutor.execute(new CommonExecutor.OnExecuteCompleteListener() {
            @Override
            public void onExecuteComplete() {
                if (listener != null) {
                    listener.onMigrationStep(oldVersion, newVersion, 1);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                int length = daoClasses.length;
                // Wraps the raw handle so DaoConfig and the static helpers can take greenDAO's
                // Database type; the raw db is still used for the existence check and the ALTER
                // statements.
                Database database = new StandardDatabase(db);
                for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                    DaoConfig config = new DaoConfig(database, daoClass);
                    String tableName = config.tablename;
                    // A table the existence query cannot confirm, including when the query fails,
                    // is treated as missing and created.
                    if (tableExists(db, tableName)) {
                        addMissingColumns(db, database, daoClass, config);
                    } else {
                        createMissingTable(db, database, daoClass);
                    }
                }
            }
        });
    }

    /**
     * Calls the DAO's static createTable(Database, boolean) by reflection and passes ifNotExists
     * through. TextChapterInfoDao is skipped, so this method never creates its table. Any failure,
     * including a missing method, goes to ExceptionHandler and is not thrown.
     */
    public static void createDaoTable(Database database, boolean ifNotExists, @NonNull Class<? extends AbstractDao<?, ?>> daoClass) {
        if (daoClass == TextChapterInfoDao.class) {
            return;
        }
        try {
            Method method = daoClass.getDeclaredMethod("createTable", Database.class, boolean.class);
            method.invoke(null, database, ifNotExists);
        } catch (Throwable e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Only reached when tableExists returned false, which is why ifNotExists is false and a plain
     * CREATE is requested.
     */
    private void createMissingTable(SQLiteDatabase sqLiteDatabase, Database database, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            createDaoTable(database, false, daoClass);
        } catch (Exception e) {
        }
    }

    private void addColumn(SQLiteDatabase db, Database database, Class<? extends AbstractDao<?, ?>> daoClass, DaoConfig daoConfig, Property property) throws Exception {
        String name = daoClass.getName();
        // 由 Dao 类名去掉末尾的 "Dao" 得到实体类名
        Class<?> entityClass = Class.forName(name.substring(0, name.length() - "Dao".length()));
        // The field is looked up by the property's Java name, not its column name, and must be
        // declared directly on the entity class.
        Field field = entityClass.getDeclaredField(property.name);
        String defaultValue = null;
        DefaultValue defaultValueAnnotation = field.getAnnotation(DefaultValue.class);
        if (defaultValueAnnotation != null) {
            defaultValue = defaultValueAnnotation.value();
        }
        String columnType = sqlTypeOf(property.type);
        String sql = defaultValue == null ? String.format(" ALTER TABLE %s ADD COLUMN %s %s; ", daoConfig.tablename, property.columnName, columnType) : String.format(" ALTER TABLE %s ADD COLUMN %s %s DEFAULT '%s'; ", daoConfig.tablename, property.columnName, columnType, defaultValue);
        db.execSQL(sql, new Object[0]);
    }

    /**
     * Compares the DAO's properties with the table's current columns and adds every property left
     * unmatched. Example: properties ID, TITLE and SCORE against columns ID and TITLE leave SCORE,
     * which gets one ALTER. Nothing changes when either list is null or empty, for instance after
     * a failed column query. Names are compared with case-sensitive equals. The first exception
     * stops the remaining columns for this table and goes to ExceptionHandler.
     */
    private void addMissingColumns(SQLiteDatabase db, Database greenDao, Class<? extends AbstractDao<?, ?>> daoClass, DaoConfig daoConfig) {
        try {
            List<Property> propertyList = getProperties(greenDao, daoClass);
            if (ListUtils.isEmpty(propertyList)) {
                return;
            }
            List<String> columnNameList = getColumnNames(greenDao, daoConfig.tablename);
            if (ListUtils.isEmpty(columnNameList)) {
                return;
            }
            for (String columnName : columnNameList) {
                for (Property property : propertyList) {
                    if (columnName.equals(property.columnName)) {
                        // The break right after the removal ends iteration over the changed list
                        // before its iterator is used again.
                        propertyList.remove(property);
                        break;
                    }
                }
            }

            if (!propertyList.isEmpty()) {
                for (Property property : propertyList) {
                    addColumn(db, greenDao, daoClass, daoConfig, property);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * A LIMIT 0 query returns no rows, but its cursor still carries the table's column names.
     * Returns null, not an empty list, when the table has no columns or the query fails; a failure
     * is only logged.
     */
    public static List<String> getColumnNames(Database db, String tableName) {
        List<String> columnNames = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
                    null);
            if (cursor != null) {
                int columnCount = cursor.getColumnCount();
                if (columnCount > 0) {
                    columnNames = new ArrayList<>(columnCount);
                    for (int i = 0; i < columnCount; i++) {
                        String colName = cursor.getColumnName(i);
                        columnNames.add(colName);
                    }
                }
            }
        } catch (Exception e) {
            Logging.e("fgtian", "execute " + "SELECT * FROM " + tableName +
                    " LIMIT 0" + " error :" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return columnNames;
    }

    /**
     * Copies DaoConfig's property array into a new ArrayList so that addMissingColumns can remove
     * entries from it. Returns null when the DAO declares no properties.
     */
    public static List<Property> getProperties(Database greenDao, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig daoConfig = new DaoConfig(greenDao, daoClass);
        Property[] tableProperties = daoConfig.properties;
        List<Property> propertyList = null;
        if (tableProperties != null && tableProperties.length != 0) {
            propertyList = new ArrayList<>(tableProperties.length);
            for (int i = 0; i < tableProperties.length; i++) {
                propertyList.add(tableProperties[i]);
            }
        }
        return propertyList;
    }

    /**
     * Counts sqlite_master entries of type table with exactly this name; any query error yields
     * false.
     */
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='" + tableName + "'";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
        } finally {
            FileUtils.closeCursor(cursor);
        }
        return false;
    }

    /**
     * Maps a property's Java type to a SQLite column type: integral types, booleans and Date
     * become INTEGER, float and double become REAL, String becomes TEXT and byte[] becomes BLOB.
     * Any other type throws IllegalArgumentException, which aborts addColumn.
     */
    private String sqlTypeOf(Class<?> type) {
        if (type == Boolean.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == Byte.class || type == byte.class) {
            return "INTEGER";
        }
        if (type == Short.class || type == short.class) {
            return "INTEGER";
        }
        if (type == Integer.class || type == int.class) {
            return "INTEGER";
        }
        if (type == Long.class || type == long.class) {
            return "INTEGER";
        }
        if (type == Float.class || type == float.class) {
            return "REAL";
        }
        if (type == Double.class || type == double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type == Date.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("无法识别的类型: " + type);
    }

    /**
     * Step 0 is reported from onConfigure and notifyVersionChanged, and step 1 when onUpgrade's
     * executor work completes.
     */
    public interface UpgradeListener {
        /**
         * 版本变化
         *
         * @param oldVersion 以前版本
         * @param newVersion 最新版本
         */
        void onVersionChanged(int oldVersion, int newVersion);

        /**
         * 升级步骤改变
         *
         * @param oldVersion 以前版本
         * @param newVersion 最新版本
         * @param step       步骤 0:开始， 1:完成
         */
        void onMigrationStep(int oldVersion, int newVersion, int step);
    }
}
