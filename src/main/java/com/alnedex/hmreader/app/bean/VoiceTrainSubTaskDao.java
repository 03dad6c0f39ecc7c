/*
 * Maps VoiceTrainSubTask entities to rows of a six-column SQLite table through greenDAO's
 * AbstractDao, with a Long key in the "_id" column. Four things describe the same column layout
 * and must change together: the Properties ordinals, the column order in createTable, the 1-based
 * bind indexes in bindValues and the cursor offsets in readEntity. On insert the base class calls
 * bindValues; when mId is null the database assigns the id, and updateKeyAfterInsert writes it
 * back into the entity. Reads go through readKey and the two readEntity methods.
 */
package com.alnedex.hmreader.app.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainSubTask;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "VOICE_TRAIN_SUB_TASK".
*/
public class VoiceTrainSubTaskDao extends AbstractDao<VoiceTrainSubTask, Long> {

    public static final String TABLENAME = "VOICE_TRAIN_SUB_TASK";

    /**
     * Properties of entity VoiceTrainSubTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column. Each ordinal equals the property's cursor offset within
         * this entity's columns and is one less than its bind index; for example mUserId is
         * ordinal 4, offset+4, bind index 5.
         */
        public final static Property MId = new Property(0, Long.class, "mId", true, "_id");
        public final static Property MTaskId = new Property(1, String.class, "mTaskId", false, "M_TASK_ID");
        public final static Property MType = new Property(2, int.class, "mType", false, "M_TYPE");
        public final static Property MCreateTime = new Property(3, long.class, "mCreateTime", false, "M_CREATE_TIME");
        public final static Property MUserId = new Property(4, String.class, "mUserId", false, "M_USER_ID");
        public final static Property MGroupId = new Property(5, Long.class, "mGroupId", false, "M_GROUP_ID");
    }


    public VoiceTrainSubTaskDao(DaoConfig config) {
        super(config);
    }
    
    public VoiceTrainSubTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists true produces CREATE TABLE IF NOT EXISTS, so the call can run
        // again on an existing database; with false, a second call makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VOICE_TRAIN_SUB_TASK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: mId
                "\"M_TASK_ID\" TEXT," + // 1: mTaskId
                "\"M_TYPE\" INTEGER NOT NULL ," + // 2: mType
                "\"M_CREATE_TIME\" INTEGER NOT NULL ," + // 3: mCreateTime
                "\"M_USER_ID\" TEXT," + // 4: mUserId
                "\"M_GROUP_ID\" INTEGER);"); // 5: mGroupId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICE_TRAIN_SUB_TASK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VoiceTrainSubTask entity) {
        // Clears values left from the previous entity bound to this reused statement. Null fields
        // below are skipped rather than bound, so they go in as SQL NULL, and a null mId lets
        // AUTOINCREMENT pick the id.
        stmt.clearBindings();
 
        Long mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(1, mId);
        }
 
        String mTaskId = entity.getMTaskId();
        if (mTaskId != null) {
            stmt.bindString(2, mTaskId);
        }
        // mType and mCreateTime are primitives backing NOT NULL columns, so they are always bound
        // without a null check.
        stmt.bindLong(3, entity.getMType());
        stmt.bindLong(4, entity.getMCreateTime());
 
        String mUserId = entity.getMUserId();
        if (mUserId != null) {
            stmt.bindString(5, mUserId);
        }
 
        Long mGroupId = entity.getMGroupId();
        if (mGroupId != null) {
            stmt.bindLong(6, mGroupId);
        }
    }

    /**
     * Same binding for the platform SQLiteStatement; both overloads must keep identical indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VoiceTrainSubTask entity) {
        stmt.clearBindings();
 
        Long mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(1, mId);
        }
 
        String mTaskId = entity.getMTaskId();
        if (mTaskId != null) {
            stmt.bindString(2, mTaskId);
        }
        stmt.bindLong(3, entity.getMType());
        stmt.bindLong(4, entity.getMCreateTime());
 
        String mUserId = entity.getMUserId();
        if (mUserId != null) {
            stmt.bindString(5, mUserId);
        }
 
        Long mGroupId = entity.getMGroupId();
        if (mGroupId != null) {
            stmt.bindLong(6, mGroupId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns start anywhere in a wider cursor, as in joined
        // queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VoiceTrainSubTask readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first so that a NULL becomes null rather than
        // whatever getLong or getString returns; the NOT NULL type and time columns are read
        // straight into primitives.
        VoiceTrainSubTask entity = new VoiceTrainSubTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // mId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mTaskId
            cursor.getInt(offset + 2), // mType
            cursor.getLong(offset + 3), // mCreateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mUserId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // mGroupId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VoiceTrainSubTask entity, int offset) {
        // Fills an existing entity in place, using the same offsets as the constructor-based
        // readEntity.
        entity.setMId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMType(cursor.getInt(offset + 2));
        entity.setMCreateTime(cursor.getLong(offset + 3));
        entity.setMUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMGroupId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VoiceTrainSubTask entity, long rowId) {
        // rowId is the id SQLite assigned; storing it makes hasKey true and lets later updates or
        // deletes find the row.
        entity.setMId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VoiceTrainSubTask entity) {
        // Returns null for a null entity or for one not yet inserted.
        if(entity != null) {
            return entity.getMId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VoiceTrainSubTask entity) {
        // True once mId is set, either by the caller or after insert.
        return entity.getMId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write the generated row id back through
        // updateKeyAfterInsert after an insert.
        return true;
    }
    
}
