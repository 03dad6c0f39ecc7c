/*
 * Persists VoiceTrainTask entities in a four-column SQLite table via greenDAO's AbstractDao, keyed
 * by a Long "_id". createTable, the Properties ordinals, the bind indexes in bindValues and the
 * cursor offsets in readEntity share one column order, so any column change must touch all of
 * them. A null mId on insert is left unbound so AUTOINCREMENT assigns the id, and
 * updateKeyAfterInsert copies it back into the entity.
 */
package com.alnedex.hmreader.app.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VOICE_TRAIN_TASK".
*/
public class VoiceTrainTaskDao extends AbstractDao<VoiceTrainTask, Long> {

    public static final String TABLENAME = "VOICE_TRAIN_TASK";

    /**
     * Properties of entity VoiceTrainTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is read at cursor offset+n and bound at index n+1; for example, mBatchId has
         * ordinal 3, offset+3 and bind index 4.
         */
        public final static Property MId = new Property(0, Long.class, "mId", true, "_id");
        public final static Property MCreateTime = new Property(1, long.class, "mCreateTime", false, "M_CREATE_TIME");
        public final static Property MUserId = new Property(2, String.class, "mUserId", false, "M_USER_ID");
        public final static Property MBatchId = new Property(3, String.class, "mBatchId", false, "M_BATCH_ID");
    }


    public VoiceTrainTaskDao(DaoConfig config) {
        super(config);
    }
    
    public VoiceTrainTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true makes the statement do nothing when the table already exists; false makes SQLite
        // raise an error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VOICE_TRAIN_TASK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: mId
                "\"M_CREATE_TIME\" INTEGER NOT NULL ," + // 1: mCreateTime
                "\"M_USER_ID\" TEXT," + // 2: mUserId
                "\"M_BATCH_ID\" TEXT);"); // 3: mBatchId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICE_TRAIN_TASK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VoiceTrainTask entity) {
        // Resetting first matters because the statement is reused across entities and null fields
        // are skipped below; without it, a previous row's user or batch id could stay bound.
        stmt.clearBindings();
 
        Long mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(1, mId);
        }
        // mCreateTime is a primitive long in a NOT NULL column, so it is bound unconditionally.
        stmt.bindLong(2, entity.getMCreateTime());
 
        String mUserId = entity.getMUserId();
        if (mUserId != null) {
            stmt.bindString(3, mUserId);
        }
 
        String mBatchId = entity.getMBatchId();
        if (mBatchId != null) {
            stmt.bindString(4, mBatchId);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement; keep it in step with the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VoiceTrainTask entity) {
        stmt.clearBindings();
 
        Long mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(1, mId);
        }
        stmt.bindLong(2, entity.getMCreateTime());
 
        String mUserId = entity.getMUserId();
        if (mUserId != null) {
            stmt.bindString(3, mUserId);
        }
 
        String mBatchId = entity.getMBatchId();
        if (mBatchId != null) {
            stmt.bindString(4, mBatchId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VoiceTrainTask readEntity(Cursor cursor, int offset) {
        // Only mCreateTime is read without an isNull check, matching its NOT NULL column.
        VoiceTrainTask entity = new VoiceTrainTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // mId
            cursor.getLong(offset + 1), // mCreateTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mUserId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // mBatchId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VoiceTrainTask entity, int offset) {
        // Reuses an existing object instead of allocating a new one, applying the same offsets.
        entity.setMId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMCreateTime(cursor.getLong(offset + 1));
        entity.setMUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMBatchId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VoiceTrainTask entity, long rowId) {
        // Stores the database-assigned row id so hasKey returns true afterwards.
        entity.setMId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VoiceTrainTask entity) {
        // A null entity yields null instead of throwing.
        if(entity != null) {
            return entity.getMId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VoiceTrainTask entity) {
        return entity.getMId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class call updateKeyAfterInsert after inserts.
        return true;
    }
    
}
