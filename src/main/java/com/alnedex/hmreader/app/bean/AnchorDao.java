/*
 * Maps Anchor objects to the ANCHOR table for greenDAO, which calls these hooks when it inserts,
 * updates, loads and refreshes entities. Four numberings must stay in step: the Property ordinals,
 * the column order in createTable, the statement bind indexes (ordinal plus one) and the cursor
 * offsets (start offset plus ordinal). Writes copy each getter into its bind slot, and reads build
 * or refill an Anchor from one cursor row. After an insert, the new row id is written back into
 * the entity so later updates and deletes can find it.
 */
package com.alnedex.hmreader.app.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

@SuppressWarnings("ALL")
public class AnchorDao extends AbstractDao<Anchor, Long> {

    public static final String TABLENAME = "ANCHOR";

    /** Properties of entity Anchor.*/
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and its cursor offset in
         * readEntity; Id, ordinal 0, is the primary key stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AnchorId = new Property(1, String.class, "anchorId", false, "ANCHOR_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Labels = new Property(4, String.class, "labels", false, "LABELS");
        public final static Property Identifier = new Property(5, String.class, "identifier", false, "IDENTIFIER");
        public final static Property Summary = new Property(6, String.class, "summary", false, "SUMMARY");
        public final static Property Effect = new Property(7, int.class, "effect", false, "EFFECT");
        public final static Property IsOffLine = new Property(8, boolean.class, "isOffLine", false, "IS_OFF_LINE");
        public final static Property IsNew = new Property(9, boolean.class, "isNew", false, "IS_NEW");
        public final static Property OffLineUrl = new Property(10, String.class, "offLineUrl", false, "OFF_LINE_URL");
        public final static Property PacketSize = new Property(11, String.class, "packetSize", false, "PACKET_SIZE");
    }


    public AnchorDao(DaoConfig config) {
        super(config);
    }
    
    public AnchorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The primitive fields effect, isOffLine and isNew get NOT NULL columns, matching
        // bindValues, which always binds them; text columns allow NULL. Declaring _id as INTEGER
        // PRIMARY KEY makes SQLite assign the next row id when it is inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ANCHOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ANCHOR_ID\" TEXT," + // 1: anchorId
                "\"NAME\" TEXT," + // 2: name
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"LABELS\" TEXT," + // 4: labels
                "\"IDENTIFIER\" TEXT," + // 5: identifier
                "\"SUMMARY\" TEXT," + // 6: summary
                "\"EFFECT\" INTEGER NOT NULL ," + // 7: effect
                "\"IS_OFF_LINE\" INTEGER NOT NULL ," + // 8: isOffLine
                "\"IS_NEW\" INTEGER NOT NULL ," + // 9: isNew
                "\"OFF_LINE_URL\" TEXT," + // 10: offLineUrl
                "\"PACKET_SIZE\" TEXT);"); // 11: packetSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANCHOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Anchor entity) {
        // Clearing is required because null fields are skipped rather than bound. Without it, a
        // reused statement would keep the previous entity's value in that slot; a cleared slot
        // binds as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so the insert sends NULL and SQLite picks the row id, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String anchorId = entity.getAnchorId();
        if (anchorId != null) {
            stmt.bindString(2, anchorId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String labels = entity.getLabels();
        if (labels != null) {
            stmt.bindString(5, labels);
        }
 
        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(6, identifier);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }
        // Primitive fields are bound unconditionally, and booleans are stored as 1 for true and 0
        // for false.
        stmt.bindLong(8, entity.getEffect());
        stmt.bindLong(9, entity.getIsOffLine() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsNew() ? 1L: 0L);
 
        String offLineUrl = entity.getOffLineUrl();
        if (offLineUrl != null) {
            stmt.bindString(11, offLineUrl);
        }
 
        String packetSize = entity.getPacketSize();
        if (packetSize != null) {
            stmt.bindString(12, packetSize);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Anchor entity) {
        // Same bindings as the DatabaseStatement overload but for Android's SQLiteStatement; the
        // two must change together or rows written through one path will differ from the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String anchorId = entity.getAnchorId();
        if (anchorId != null) {
            stmt.bindString(2, anchorId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String labels = entity.getLabels();
        if (labels != null) {
            stmt.bindString(5, labels);
        }
 
        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(6, identifier);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }
        stmt.bindLong(8, entity.getEffect());
        stmt.bindLong(9, entity.getIsOffLine() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsNew() ? 1L: 0L);
 
        String offLineUrl = entity.getOffLineUrl();
        if (offLineUrl != null) {
            stmt.bindString(11, offLineUrl);
        }
 
        String packetSize = entity.getPacketSize();
        if (packetSize != null) {
            stmt.bindString(12, packetSize);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block, offset plus 0; a NULL there
        // yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Anchor readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which can be past zero when
        // other columns come first. Nullable columns are checked with isNull before reading, while
        // effect is read directly because its column is NOT NULL. Booleans are read as a short
        // compared with 0, so a stored 1 gives true and 0 gives false.
        Anchor entity = new Anchor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // anchorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // labels
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // identifier
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // summary
            cursor.getInt(offset + 7), // effect
            cursor.getShort(offset + 8) != 0, // isOffLine
            cursor.getShort(offset + 9) != 0, // isNew
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // offLineUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // packetSize
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Anchor entity, int offset) {
        // Refills an existing Anchor from the row, overwriting every field and setting strings to
        // null where the column is NULL, so nothing from the previous state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAnchorId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLabels(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIdentifier(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSummary(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEffect(cursor.getInt(offset + 7));
        entity.setIsOffLine(cursor.getShort(offset + 8) != 0);
        entity.setIsNew(cursor.getShort(offset + 9) != 0);
        entity.setOffLineUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPacketSize(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Anchor entity, long rowId) {
        // greenDAO passes the new row id after an insert. For example, a row inserted as id 7
        // leaves entity.getId() returning 7, which later updates and deletes rely on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Anchor entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Anchor entity) {
        // An entity has a key only when its id is non-null; unlike getKey, a null entity here
        // throws a NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
