/*
 * Maps BookSrcInfo entities to the BOOK_SRC_INFO SQLite table through greenDAO's AbstractDao. The
 * table has eight columns: an autoincrement _id key and seven TEXT columns. The position of each
 * column is a contract shared by several methods. That position is the cursor offset used by the
 * read methods, the Properties ordinal, and one less than the bind index used by the write
 * methods. Writes go through bindValues, reads through readKey and readEntity. After an insert,
 * the generated row id is copied back into the entity by updateKeyAfterInsert.
 */
package com.alnedex.hmreader.app.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BookSrcInfoDao extends AbstractDao<BookSrcInfo, Long> {

    /**
     * The same table name is written out again as separate literals in createTable and dropTable,
     * so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "BOOK_SRC_INFO";
    public BookSrcInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Hands the owning DaoSession to AbstractDao together with the config.
     */
    public BookSrcInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", which does
        // nothing when the table already exists; with false, SQLite rejects creating an existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes positions 0 to 7. For example, BOOK_SRC_NAME is position 4:
        // it is read at offset+4, bound at index 5 and is Properties ordinal 4. Inserting a column
        // in the middle shifts every later index in all of those places.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_SRC_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOK_ID\" TEXT," + // 1: bookId
                "\"BOOK_SRC_TYPE\" TEXT," + // 2: bookSrcType
                "\"BOOK_SRC_ID\" TEXT," + // 3: bookSrcId
                "\"BOOK_SRC_NAME\" TEXT," + // 4: bookSrcName
                "\"BOOK_SRC_DETAIL_TYPE\" TEXT," + // 5: bookSrcDetailType
                "\"BOOK_SRC_EXT\" TEXT," + // 6: bookSrcExt
                "\"BOOK_SRC_END_TIME\" TEXT);"); // 7: bookSrcEndTime
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_SRC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookSrcInfo entity) {
        // Clearing comes first because null fields below are skipped rather than bound. Without
        // it, a reused statement would keep the previous entity's value in that slot instead of
        // writing NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so NULL goes into the INTEGER PRIMARY KEY AUTOINCREMENT column
        // and SQLite picks the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            // Bind indexes are 1-based, so each one is the column position plus one; bookId is
            // column 1 and is bound at 2.
            stmt.bindString(2, bookId);
        }
 
        String bookSrcType = entity.getBookSrcType();
        if (bookSrcType != null) {
            stmt.bindString(3, bookSrcType);
        }
 
        String bookSrcId = entity.getBookSrcId();
        if (bookSrcId != null) {
            stmt.bindString(4, bookSrcId);
        }
 
        String bookSrcName = entity.getBookSrcName();
        if (bookSrcName != null) {
            stmt.bindString(5, bookSrcName);
        }
 
        String bookSrcDetailType = entity.getBookSrcDetailType();
        if (bookSrcDetailType != null) {
            stmt.bindString(6, bookSrcDetailType);
        }
 
        String bookSrcExt = entity.getBookSrcExt();
        if (bookSrcExt != null) {
            stmt.bindString(7, bookSrcExt);
        }
 
        String bookSrcEndTime = entity.getBookSrcEndTime();
        if (bookSrcEndTime != null) {
            stmt.bindString(8, bookSrcEndTime);
        }
    }

    /**
     * Same mapping for Android's own SQLiteStatement; both overloads must stay identical or the
     * two write paths would store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookSrcInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String bookSrcType = entity.getBookSrcType();
        if (bookSrcType != null) {
            stmt.bindString(3, bookSrcType);
        }
 
        String bookSrcId = entity.getBookSrcId();
        if (bookSrcId != null) {
            stmt.bindString(4, bookSrcId);
        }
 
        String bookSrcName = entity.getBookSrcName();
        if (bookSrcName != null) {
            stmt.bindString(5, bookSrcName);
        }
 
        String bookSrcDetailType = entity.getBookSrcDetailType();
        if (bookSrcDetailType != null) {
            stmt.bindString(6, bookSrcDetailType);
        }
 
        String bookSrcExt = entity.getBookSrcExt();
        if (bookSrcExt != null) {
            stmt.bindString(7, bookSrcExt);
        }
 
        String bookSrcEndTime = entity.getBookSrcEndTime();
        if (bookSrcEndTime != null) {
            stmt.bindString(8, bookSrcEndTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor. A NULL _id returns null
        // instead of the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BookSrcInfo readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order and must match the parameter order of the
        // BookSrcInfo constructor.
        BookSrcInfo entity = new BookSrcInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookSrcType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bookSrcId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookSrcName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bookSrcDetailType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bookSrcExt
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // bookSrcEndTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BookSrcInfo entity, int offset) {
        // Overwrites every field of an existing instance, so a NULL column clears the field to
        // null rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookSrcType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookSrcId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookSrcName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookSrcDetailType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBookSrcExt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBookSrcEndTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BookSrcInfo entity, long rowId) {
        // Storing rowId in the entity makes hasKey true from now on, so later updates and deletes
        // can locate the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BookSrcInfo entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookSrcInfo entity) {
        // An entity counts as keyed only once its id is set, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao's update operations accept this entity type.
        return true;
    }
    
    /** Properties of entity BookSrcInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. Id
         * is the only entry flagged as primary key, and each ordinal must equal the column's
         * position in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property BookSrcType = new Property(2, String.class, "bookSrcType", false, "BOOK_SRC_TYPE");
        public final static Property BookSrcId = new Property(3, String.class, "bookSrcId", false, "BOOK_SRC_ID");
        public final static Property BookSrcName = new Property(4, String.class, "bookSrcName", false, "BOOK_SRC_NAME");
        public final static Property BookSrcDetailType = new Property(5, String.class, "bookSrcDetailType", false, "BOOK_SRC_DETAIL_TYPE");
        public final static Property BookSrcExt = new Property(6, String.class, "bookSrcExt", false, "BOOK_SRC_EXT");
        public final static Property BookSrcEndTime = new Property(7, String.class, "bookSrcEndTime", false, "BOOK_SRC_END_TIME");
    }

}
