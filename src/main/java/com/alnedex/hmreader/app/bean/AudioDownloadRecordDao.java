/*
 * Maps AudioDownloadRecord objects to rows of the AUDIO_DOWNLOAD_RECORD SQLite table using
 * greenDAO's AbstractDao. Properties gives each field a column ordinal, and the same ordinals are
 * used for statement bind indices (ordinal plus one) and cursor columns (offset plus ordinal). On
 * insert, bindValues copies an entity into a statement, and updateKeyAfterInsert stores the
 * generated row id back into it. readEntity builds or refills entities from cursor rows.
 * createTable and dropTable manage the schema.
 */
package com.alnedex.hmreader.app.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AUDIO_DOWNLOAD_RECORD".
*/
public class AudioDownloadRecordDao extends AbstractDao<AudioDownloadRecord, Long> {

    public static final String TABLENAME = "AUDIO_DOWNLOAD_RECORD";

    /**
     * Properties of entity AudioDownloadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (first argument) is the column position used by readEntity and bindValues.
         * Changing it or adding a column means updating createTable, both bindValues methods and
         * both readEntity methods together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OuterId = new Property(1, String.class, "outerId", false, "OUTER_ID");
        public final static Property OuterTitle = new Property(2, String.class, "outerTitle", false, "OUTER_TITLE");
        public final static Property OuterSubtitle = new Property(3, String.class, "outerSubtitle", false, "OUTER_SUBTITLE");
        public final static Property OuterThumb = new Property(4, String.class, "outerThumb", false, "OUTER_THUMB");
        public final static Property OuterType = new Property(5, String.class, "outerType", false, "OUTER_TYPE");
        public final static Property LastDownloadTime = new Property(6, long.class, "lastDownloadTime", false, "LAST_DOWNLOAD_TIME");
        public final static Property Visibility = new Property(7, boolean.class, "visibility", false, "VISIBILITY");
        public final static Property StorageMedium = new Property(8, String.class, "storageMedium", false, "STORAGE_MEDIUM");
    }


    public AudioDownloadRecordDao(DaoConfig config) {
        super(config);
    }
    
    public AudioDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // again on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an AUTOINCREMENT primary key, so an insert with no bound id gets a new row id.
        // LAST_DOWNLOAD_TIME and VISIBILITY are NOT NULL and are always bound, while the TEXT
        // columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_DOWNLOAD_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OUTER_ID\" TEXT," + // 1: outerId
                "\"OUTER_TITLE\" TEXT," + // 2: outerTitle
                "\"OUTER_SUBTITLE\" TEXT," + // 3: outerSubtitle
                "\"OUTER_THUMB\" TEXT," + // 4: outerThumb
                "\"OUTER_TYPE\" TEXT," + // 5: outerType
                "\"LAST_DOWNLOAD_TIME\" INTEGER NOT NULL ," + // 6: lastDownloadTime
                "\"VISIBILITY\" INTEGER NOT NULL ," + // 7: visibility
                "\"STORAGE_MEDIUM\" TEXT);"); // 8: storageMedium
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioDownloadRecord entity) {
        // Clearing first matters because the statement is reused: any parameter that is skipped
        // below stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indices start at 1, so each column's index is its Properties ordinal
            // plus one. A null id is left unbound, which lets the AUTOINCREMENT key be generated.
            stmt.bindLong(1, id);
        }
 
        String outerId = entity.getOuterId();
        if (outerId != null) {
            stmt.bindString(2, outerId);
        }
 
        String outerTitle = entity.getOuterTitle();
        if (outerTitle != null) {
            stmt.bindString(3, outerTitle);
        }
 
        String outerSubtitle = entity.getOuterSubtitle();
        if (outerSubtitle != null) {
            stmt.bindString(4, outerSubtitle);
        }
 
        String outerThumb = entity.getOuterThumb();
        if (outerThumb != null) {
            stmt.bindString(5, outerThumb);
        }
 
        String outerType = entity.getOuterType();
        if (outerType != null) {
            stmt.bindString(6, outerType);
        }
        // The primitive fields are bound without a null check because their columns are NOT NULL.
        stmt.bindLong(7, entity.getLastDownloadTime());
        // Booleans are stored as the integers 1 and 0.
        stmt.bindLong(8, entity.getVisibility() ? 1L : 0L);
 
        String storageMedium = entity.getStorageMedium();
        if (storageMedium != null) {
            stmt.bindString(9, storageMedium);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioDownloadRecord entity) {
        // Same binding as the DatabaseStatement overload, for a raw SQLiteStatement. Both must
        // change together when a column changes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String outerId = entity.getOuterId();
        if (outerId != null) {
            stmt.bindString(2, outerId);
        }
 
        String outerTitle = entity.getOuterTitle();
        if (outerTitle != null) {
            stmt.bindString(3, outerTitle);
        }
 
        String outerSubtitle = entity.getOuterSubtitle();
        if (outerSubtitle != null) {
            stmt.bindString(4, outerSubtitle);
        }
 
        String outerThumb = entity.getOuterThumb();
        if (outerThumb != null) {
            stmt.bindString(5, outerThumb);
        }
 
        String outerType = entity.getOuterType();
        if (outerType != null) {
            stmt.bindString(6, outerType);
        }
        stmt.bindLong(7, entity.getLastDownloadTime());
        stmt.bindLong(8, entity.getVisibility() ? 1L : 0L);
 
        String storageMedium = entity.getStorageMedium();
        if (storageMedium != null) {
            stmt.bindString(9, storageMedium);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the key is at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AudioDownloadRecord readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns starting at offset, turning SQL NULL into Java
        // null. A NULL STORAGE_MEDIUM gives a null storageMedium rather than the class default
        // "0", and absoluteOuterThumb then uses the baseUrl branch.
        AudioDownloadRecord entity = new AudioDownloadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // outerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // outerTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // outerSubtitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // outerThumb
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // outerType
            cursor.getLong(offset + 6), // lastDownloadTime
            cursor.getShort(offset + 7) != 0, // visibility
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // storageMedium
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AudioDownloadRecord entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOuterId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOuterTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOuterSubtitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOuterThumb(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOuterType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastDownloadTime(cursor.getLong(offset + 6));
        // Any non-zero stored value reads as visible.
        entity.setVisibility(cursor.getShort(offset + 7) != 0);
        entity.setStorageMedium(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AudioDownloadRecord entity, long rowId) {
        // Copies the SQLite row id produced by the insert into the entity, so later updates and
        // deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AudioDownloadRecord entity) {
        // Null-safe: a null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(AudioDownloadRecord entity) {
        // Unlike getKey, this dereferences entity, so it needs a non-null argument.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that existing rows of this entity may be updated.
        return true;
    }

}
