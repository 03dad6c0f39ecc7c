/*
 * Maps Book objects to and from rows of the SQLite table BOOK, a table of 63 columns, through
 * greenDAO's AbstractDao base class. The static Properties list, the CREATE TABLE text, the
 * bindValues methods and the readEntity methods all use the same column order. A Property's
 * ordinal is its cursor column (counted from the read offset), and the ordinal plus one is its
 * statement bind index. On insert, a Book with no id gets the row id SQLite assigns, which is
 * written back into the entity through updateKeyAfterInsert. Column order and the NOT NULL flags
 * must change together in all four places, or reads and writes will put values in the wrong
 * fields.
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
 * DAO for table "BOOK".
*/
public class BookDao extends AbstractDao<Book, Long> {

    /**
     * Table name used to build this DAO's SQL. It must match the quoted "BOOK" written by hand
     * into createTable and dropTable, since those strings do not read this constant.
     */
    public static final String TABLENAME = "BOOK";

    /**
     * Properties of entity Book.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key (the fourth argument). It maps the
         * nullable Long id to the "_id" column, which readKey, getKey and updateKeyAfterInsert all
         * rely on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * BOOK_ID is a separate text column from the numeric "_id" key. createTable puts no UNIQUE
         * constraint on it, so two rows can hold the same bookId.
         */
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Words = new Property(4, String.class, "words", false, "WORDS");
        public final static Property AuthorId = new Property(5, String.class, "authorId", false, "AUTHOR_ID");
        public final static Property Author = new Property(6, String.class, "author", false, "AUTHOR");
        /**
         * A boolean property is kept in an INTEGER NOT NULL column as 1 or 0. On read, any nonzero
         * value becomes true.
         */
        public final static Property IsHomePage = new Property(7, boolean.class, "isHomePage", false, "IS_HOME_PAGE");
        public final static Property AnchorId = new Property(8, String.class, "anchorId", false, "ANCHOR_ID");
        public final static Property Anchor = new Property(9, String.class, "anchor", false, "ANCHOR");
        public final static Property CoverUrl = new Property(10, String.class, "coverUrl", false, "COVER_URL");
        public final static Property SerialStatus = new Property(11, String.class, "serialStatus", false, "SERIAL_STATUS");
        public final static Property FirstCategoryId = new Property(12, String.class, "firstCategoryId", false, "FIRST_CATEGORY_ID");
        public final static Property FirstCategory = new Property(13, String.class, "firstCategory", false, "FIRST_CATEGORY");
        public final static Property SecondCategoryId = new Property(14, String.class, "secondCategoryId", false, "SECOND_CATEGORY_ID");
        public final static Property SecondCategory = new Property(15, String.class, "secondCategory", false, "SECOND_CATEGORY");
        public final static Property ThirdCategoryId = new Property(16, String.class, "thirdCategoryId", false, "THIRD_CATEGORY_ID");
        public final static Property ThirdCategory = new Property(17, String.class, "thirdCategory", false, "THIRD_CATEGORY");
        /**
         * Java int properties are stored as INTEGER NOT NULL. They are always bound and never
         * written as SQL NULL.
         */
        public final static Property LatestChapterId = new Property(18, int.class, "latestChapterId", false, "LATEST_CHAPTER_ID");
        public final static Property LatestChapterName = new Property(19, String.class, "latestChapterName", false, "LATEST_CHAPTER_NAME");
        public final static Property UpdateTime = new Property(20, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ChapterUpdateTime = new Property(21, String.class, "chapterUpdateTime", false, "CHAPTER_UPDATE_TIME");
        public final static Property LatestChapterCount = new Property(22, int.class, "latestChapterCount", false, "LATEST_CHAPTER_COUNT");
        public final static Property HasAudio = new Property(23, boolean.class, "hasAudio", false, "HAS_AUDIO");
        public final static Property AudioUpdateTime = new Property(24, String.class, "audioUpdateTime", false, "AUDIO_UPDATE_TIME");
        public final static Property AudioLatestChapterCount = new Property(25, int.class, "audioLatestChapterCount", false, "AUDIO_LATEST_CHAPTER_COUNT");
        public final static Property Price = new Property(26, String.class, "price", false, "PRICE");
        public final static Property PromotionPrice = new Property(27, String.class, "promotionPrice", false, "PROMOTION_PRICE");
        public final static Property ChargeMode = new Property(28, String.class, "chargeMode", false, "CHARGE_MODE");
        public final static Property StartChargeChapter = new Property(29, String.class, "startChargeChapter", false, "START_CHARGE_CHAPTER");
        public final static Property ContentId = new Property(30, String.class, "contentId", false, "CONTENT_ID");
        public final static Property StorageMedium = new Property(31, String.class, "storageMedium", false, "STORAGE_MEDIUM");
        public final static Property ChargeSys = new Property(32, String.class, "chargeSys", false, "CHARGE_SYS");
        public final static Property ContentType = new Property(33, String.class, "contentType", false, "CONTENT_TYPE");
        public final static Property Scores = new Property(34, String.class, "scores", false, "SCORES");
        /**
         * lastReadTime is a Java long, so it is read with getLong rather than getInt. This keeps
         * values beyond the int range. listenTime (41) and baId (44) work the same way.
         */
        public final static Property LastReadTime = new Property(35, long.class, "lastReadTime", false, "LAST_READ_TIME");
        public final static Property ReadType = new Property(36, int.class, "readType", false, "READ_TYPE");
        public final static Property UpdateStatus = new Property(37, boolean.class, "updateStatus", false, "UPDATE_STATUS");
        public final static Property ReadTextChapterId = new Property(38, int.class, "readTextChapterId", false, "READ_TEXT_CHAPTER_ID");
        public final static Property ReadTextChapterOffset = new Property(39, int.class, "readTextChapterOffset", false, "READ_TEXT_CHAPTER_OFFSET");
        public final static Property ListenAudioChapterId = new Property(40, int.class, "listenAudioChapterId", false, "LISTEN_AUDIO_CHAPTER_ID");
        public final static Property ListenTime = new Property(41, long.class, "listenTime", false, "LISTEN_TIME");
        public final static Property Visibility = new Property(42, boolean.class, "visibility", false, "VISIBILITY");
        public final static Property OffShelf = new Property(43, String.class, "offShelf", false, "OFF_SHELF");
        public final static Property BaId = new Property(44, long.class, "baId", false, "BA_ID");
        public final static Property VirtualAnchorId = new Property(45, String.class, "virtualAnchorId", false, "VIRTUAL_ANCHOR_ID");
        public final static Property SiteId = new Property(46, String.class, "siteId", false, "SITE_ID");
        public final static Property SiteName = new Property(47, String.class, "siteName", false, "SITE_NAME");
        public final static Property VipBookType = new Property(48, String.class, "vipBookType", false, "VIP_BOOK_TYPE");
        public final static Property EndTime = new Property(49, String.class, "endTime", false, "END_TIME");
        public final static Property SourceSite = new Property(50, String.class, "sourceSite", false, "SOURCE_SITE");
        public final static Property TpCopyright = new Property(51, String.class, "tpCopyright", false, "TP_COPYRIGHT");
        public final static Property AudioSourceSite = new Property(52, String.class, "audioSourceSite", false, "AUDIO_SOURCE_SITE");
        public final static Property AudioLatestChapterName = new Property(53, String.class, "audioLatestChapterName", false, "AUDIO_LATEST_CHAPTER_NAME");
        public final static Property ResourceType = new Property(54, int.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property BookSource = new Property(55, int.class, "bookSource", false, "BOOK_SOURCE");
        public final static Property AudioSource = new Property(56, int.class, "audioSource", false, "AUDIO_SOURCE");
        public final static Property PublishStatus = new Property(57, int.class, "publishStatus", false, "PUBLISH_STATUS");
        public final static Property LyricStatus = new Property(58, int.class, "lyricStatus", false, "LYRIC_STATUS");
        public final static Property AudioSeriaStatus = new Property(59, String.class, "audioSeriaStatus", false, "AUDIO_SERIA_STATUS");
        public final static Property BookType = new Property(60, int.class, "bookType", false, "BOOK_TYPE");
        public final static Property TtsStatus = new Property(61, int.class, "ttsStatus", false, "TTS_STATUS");
        /**
         * The highest ordinal, 62, means the row has 63 columns, so the last bind index is 63. A
         * new property must take ordinal 63 and be added at the matching position in createTable,
         * both bindValues methods and both readEntity methods.
         */
        public final static Property GrantEndMsg = new Property(62, String.class, "grantEndMsg", false, "GRANT_END_MSG");
    }


    /**
     * Builds the DAO from a DaoConfig alone, with no session passed to the base class.
     */
    public BookDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument constructor, but also passes the session to AbstractDao.
     */
    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adds the SQL guard with its trailing space. For example, ifNotExists true gives CREATE
        // TABLE IF NOT EXISTS "BOOK" (, so the call does nothing if the table is already present,
        // while false makes SQLite fail when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each column's position in this statement must equal its Property ordinal. Only "_id" can
        // hold NULL-triggered auto values, and every primitive-backed column is NOT NULL because
        // bindValues always binds those.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOK_ID\" TEXT," + // 1: bookId
                "\"NAME\" TEXT," + // 2: name
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"WORDS\" TEXT," + // 4: words
                "\"AUTHOR_ID\" TEXT," + // 5: authorId
                "\"AUTHOR\" TEXT," + // 6: author
                "\"IS_HOME_PAGE\" INTEGER NOT NULL ," + // 7: isHomePage
                "\"ANCHOR_ID\" TEXT," + // 8: anchorId
                "\"ANCHOR\" TEXT," + // 9: anchor
                "\"COVER_URL\" TEXT," + // 10: coverUrl
                "\"SERIAL_STATUS\" TEXT," + // 11: serialStatus
                "\"FIRST_CATEGORY_ID\" TEXT," + // 12: firstCategoryId
                "\"FIRST_CATEGORY\" TEXT," + // 13: firstCategory
                "\"SECOND_CATEGORY_ID\" TEXT," + // 14: secondCategoryId
                "\"SECOND_CATEGORY\" TEXT," + // 15: secondCategory
                "\"THIRD_CATEGORY_ID\" TEXT," + // 16: thirdCategoryId
                "\"THIRD_CATEGORY\" TEXT," + // 17: thirdCategory
                "\"LATEST_CHAPTER_ID\" INTEGER NOT NULL ," + // 18: latestChapterId
                "\"LATEST_CHAPTER_NAME\" TEXT," + // 19: latestChapterName
                "\"UPDATE_TIME\" TEXT," + // 20: updateTime
                "\"CHAPTER_UPDATE_TIME\" TEXT," + // 21: chapterUpdateTime
                "\"LATEST_CHAPTER_COUNT\" INTEGER NOT NULL ," + // 22: latestChapterCount
                "\"HAS_AUDIO\" INTEGER NOT NULL ," + // 23: hasAudio
                "\"AUDIO_UPDATE_TIME\" TEXT," + // 24: audioUpdateTime
                "\"AUDIO_LATEST_CHAPTER_COUNT\" INTEGER NOT NULL ," + // 25: audioLatestChapterCount
                "\"PRICE\" TEXT," + // 26: price
                "\"PROMOTION_PRICE\" TEXT," + // 27: promotionPrice
                "\"CHARGE_MODE\" TEXT," + // 28: chargeMode
                "\"START_CHARGE_CHAPTER\" TEXT," + // 29: startChargeChapter
                "\"CONTENT_ID\" TEXT," + // 30: contentId
                "\"STORAGE_MEDIUM\" TEXT," + // 31: storageMedium
                "\"CHARGE_SYS\" TEXT," + // 32: chargeSys
                "\"CONTENT_TYPE\" TEXT," + // 33: contentType
                "\"SCORES\" TEXT," + // 34: scores
                "\"LAST_READ_TIME\" INTEGER NOT NULL ," + // 35: lastReadTime
                "\"READ_TYPE\" INTEGER NOT NULL ," + // 36: readType
                "\"UPDATE_STATUS\" INTEGER NOT NULL ," + // 37: updateStatus
                "\"READ_TEXT_CHAPTER_ID\" INTEGER NOT NULL ," + // 38: readTextChapterId
                "\"READ_TEXT_CHAPTER_OFFSET\" INTEGER NOT NULL ," + // 39: readTextChapterOffset
                "\"LISTEN_AUDIO_CHAPTER_ID\" INTEGER NOT NULL ," + // 40: listenAudioChapterId
                "\"LISTEN_TIME\" INTEGER NOT NULL ," + // 41: listenTime
                "\"VISIBILITY\" INTEGER NOT NULL ," + // 42: visibility
                "\"OFF_SHELF\" TEXT," + // 43: offShelf
                "\"BA_ID\" INTEGER NOT NULL ," + // 44: baId
                "\"VIRTUAL_ANCHOR_ID\" TEXT," + // 45: virtualAnchorId
                "\"SITE_ID\" TEXT," + // 46: siteId
                "\"SITE_NAME\" TEXT," + // 47: siteName
                "\"VIP_BOOK_TYPE\" TEXT," + // 48: vipBookType
                "\"END_TIME\" TEXT," + // 49: endTime
                "\"SOURCE_SITE\" TEXT," + // 50: sourceSite
                "\"TP_COPYRIGHT\" TEXT," + // 51: tpCopyright
                "\"AUDIO_SOURCE_SITE\" TEXT," + // 52: audioSourceSite
                "\"AUDIO_LATEST_CHAPTER_NAME\" TEXT," + // 53: audioLatestChapterName
                "\"RESOURCE_TYPE\" INTEGER NOT NULL ," + // 54: resourceType
                "\"BOOK_SOURCE\" INTEGER NOT NULL ," + // 55: bookSource
                "\"AUDIO_SOURCE\" INTEGER NOT NULL ," + // 56: audioSource
                "\"PUBLISH_STATUS\" INTEGER NOT NULL ," + // 57: publishStatus
                "\"LYRIC_STATUS\" INTEGER NOT NULL ," + // 58: lyricStatus
                "\"AUDIO_SERIA_STATUS\" TEXT," + // 59: audioSeriaStatus
                "\"BOOK_TYPE\" INTEGER NOT NULL ," + // 60: bookType
                "\"TTS_STATUS\" INTEGER NOT NULL ," + // 61: ttsStatus
                "\"GRANT_END_MSG\" TEXT);"); // 62: grantEndMsg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the statement becomes DROP TABLE IF EXISTS "BOOK" and does not fail
        // on a missing table. With false, SQLite fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK\"";
        db.execSQL(sql);
    }

    /**
     * Fills greenDAO's DatabaseStatement wrapper for an insert or update of one Book. Each column
     * is set at bind index ordinal+1. For example, name (ordinal 2) goes to index 3.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Book entity) {
        // Resets every parameter to NULL before binding. Nullable fields below are skipped when
        // null, so without this reset a reused statement would keep the previous Book's value in
        // that slot.
        stmt.clearBindings();
 
        // A null id is left unbound, so NULL reaches the INTEGER PRIMARY KEY AUTOINCREMENT column
        // and SQLite assigns a new row id. A non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Every String column follows this pattern: bind only when non-null, otherwise the cleared
        // slot stays NULL, which the TEXT column allows.
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String words = entity.getWords();
        if (words != null) {
            stmt.bindString(5, words);
        }
 
        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(6, authorId);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }
        // Booleans have no SQLite type, so true is bound as 1L and false as 0L. readEntity
        // reverses this with getShort != 0.
        stmt.bindLong(8, entity.getIsHomePage() ? 1L: 0L);
 
        String anchorId = entity.getAnchorId();
        if (anchorId != null) {
            stmt.bindString(9, anchorId);
        }
 
        String anchor = entity.getAnchor();
        if (anchor != null) {
            stmt.bindString(10, anchor);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(11, coverUrl);
        }
 
        String serialStatus = entity.getSerialStatus();
        if (serialStatus != null) {
            stmt.bindString(12, serialStatus);
        }
 
        String firstCategoryId = entity.getFirstCategoryId();
        if (firstCategoryId != null) {
            stmt.bindString(13, firstCategoryId);
        }
 
        String firstCategory = entity.getFirstCategory();
        if (firstCategory != null) {
            stmt.bindString(14, firstCategory);
        }
 
        String secondCategoryId = entity.getSecondCategoryId();
        if (secondCategoryId != null) {
            stmt.bindString(15, secondCategoryId);
        }
 
        String secondCategory = entity.getSecondCategory();
        if (secondCategory != null) {
            stmt.bindString(16, secondCategory);
        }
 
        String thirdCategoryId = entity.getThirdCategoryId();
        if (thirdCategoryId != null) {
            stmt.bindString(17, thirdCategoryId);
        }
 
        String thirdCategory = entity.getThirdCategory();
        if (thirdCategory != null) {
            stmt.bindString(18, thirdCategory);
        }
        // int getters are widened to long for bindLong and are bound with no null check, because
        // the fields are primitives and the column is NOT NULL.
        stmt.bindLong(19, entity.getLatestChapterId());
 
        String latestChapterName = entity.getLatestChapterName();
        if (latestChapterName != null) {
            stmt.bindString(20, latestChapterName);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(21, updateTime);
        }
 
        String chapterUpdateTime = entity.getChapterUpdateTime();
        if (chapterUpdateTime != null) {
            stmt.bindString(22, chapterUpdateTime);
        }
        stmt.bindLong(23, entity.getLatestChapterCount());
        stmt.bindLong(24, entity.getHasAudio() ? 1L: 0L);
 
        String audioUpdateTime = entity.getAudioUpdateTime();
        if (audioUpdateTime != null) {
            stmt.bindString(25, audioUpdateTime);
        }
        stmt.bindLong(26, entity.getAudioLatestChapterCount());
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(27, price);
        }
 
        String promotionPrice = entity.getPromotionPrice();
        if (promotionPrice != null) {
            stmt.bindString(28, promotionPrice);
        }
 
        String chargeMode = entity.getChargeMode();
        if (chargeMode != null) {
            stmt.bindString(29, chargeMode);
        }
 
        String startChargeChapter = entity.getStartChargeChapter();
        if (startChargeChapter != null) {
            stmt.bindString(30, startChargeChapter);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(31, contentId);
        }
 
        String storageMedium = entity.getStorageMedium();
        if (storageMedium != null) {
            stmt.bindString(32, storageMedium);
        }
 
        String chargeSys = entity.getChargeSys();
        if (chargeSys != null) {
            stmt.bindString(33, chargeSys);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(34, contentType);
        }
 
        String scores = entity.getScores();
        if (scores != null) {
            stmt.bindString(35, scores);
        }
        // lastReadTime is already a long and is bound directly at index 36, its ordinal 35 plus
        // one.
        stmt.bindLong(36, entity.getLastReadTime());
        stmt.bindLong(37, entity.getReadType());
        stmt.bindLong(38, entity.getUpdateStatus() ? 1L: 0L);
        stmt.bindLong(39, entity.getReadTextChapterId());
        stmt.bindLong(40, entity.getReadTextChapterOffset());
        stmt.bindLong(41, entity.getListenAudioChapterId());
        stmt.bindLong(42, entity.getListenTime());
        stmt.bindLong(43, entity.getVisibility() ? 1L: 0L);
 
        String offShelf = entity.getOffShelf();
        if (offShelf != null) {
            stmt.bindString(44, offShelf);
        }
        // baId at ordinal 44 is a long and goes to index 45.
        stmt.bindLong(45, entity.getBaId());
 
        String virtualAnchorId = entity.getVirtualAnchorId();
        if (virtualAnchorId != null) {
            stmt.bindString(46, virtualAnchorId);
        }
 
        String siteId = entity.getSiteId();
        if (siteId != null) {
            stmt.bindString(47, siteId);
        }
 
        String siteName = entity.getSiteName();
        if (siteName != null) {
            stmt.bindString(48, siteName);
        }
 
        String vipBookType = entity.getVipBookType();
        if (vipBookType != null) {
            stmt.bindString(49, vipBookType);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(50, endTime);
        }
 
        String sourceSite = entity.getSourceSite();
        if (sourceSite != null) {
            stmt.bindString(51, sourceSite);
        }
 
        String tpCopyright = entity.getTpCopyright();
        if (tpCopyright != null) {
            stmt.bindString(52, tpCopyright);
        }
 
        String audioSourceSite = entity.getAudioSourceSite();
        if (audioSourceSite != null) {
            stmt.bindString(53, audioSourceSite);
        }
 
        String audioLatestChapterName = entity.getAudioLatestChapterName();
        if (audioLatestChapterName != null) {
            stmt.bindString(54, audioLatestChapterName);
        }
        stmt.bindLong(55, entity.getResourceType());
        stmt.bindLong(56, entity.getBookSource());
        stmt.bindLong(57, entity.getAudioSource());
        stmt.bindLong(58, entity.getPublishStatus());
        stmt.bindLong(59, entity.getLyricStatus());
 
        String audioSeriaStatus = entity.getAudioSeriaStatus();
        if (audioSeriaStatus != null) {
            stmt.bindString(60, audioSeriaStatus);
        }
        stmt.bindLong(61, entity.getBookType());
        stmt.bindLong(62, entity.getTtsStatus());
 
        String grantEndMsg = entity.getGrantEndMsg();
        if (grantEndMsg != null) {
            // Index 63 is the last parameter and matches ordinal 62. A mismatch here would shift
            // text into the wrong column or leave a slot unset.
            stmt.bindString(63, grantEndMsg);
        }
    }

    /**
     * Twin of the DatabaseStatement overload for Android's own SQLiteStatement. It binds the same
     * values at the same indexes, so any change to one method must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Book entity) {
        // Clears earlier bindings for the same reason as in the other overload. Skipped nullable
        // fields must end up NULL, not keep a stale value.
        stmt.clearBindings();
 
        // A missing id is left as NULL so the database assigns the key. updateKeyAfterInsert then
        // stores that key back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String words = entity.getWords();
        if (words != null) {
            stmt.bindString(5, words);
        }
 
        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(6, authorId);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }
        // isHomePage is stored as 1L or 0L at index 8, just as in the other overload.
        stmt.bindLong(8, entity.getIsHomePage() ? 1L: 0L);
 
        String anchorId = entity.getAnchorId();
        if (anchorId != null) {
            stmt.bindString(9, anchorId);
        }
 
        String anchor = entity.getAnchor();
        if (anchor != null) {
            stmt.bindString(10, anchor);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(11, coverUrl);
        }
 
        String serialStatus = entity.getSerialStatus();
        if (serialStatus != null) {
            stmt.bindString(12, serialStatus);
        }
 
        String firstCategoryId = entity.getFirstCategoryId();
        if (firstCategoryId != null) {
            stmt.bindString(13, firstCategoryId);
        }
 
        String firstCategory = entity.getFirstCategory();
        if (firstCategory != null) {
            stmt.bindString(14, firstCategory);
        }
 
        String secondCategoryId = entity.getSecondCategoryId();
        if (secondCategoryId != null) {
            stmt.bindString(15, secondCategoryId);
        }
 
        String secondCategory = entity.getSecondCategory();
        if (secondCategory != null) {
            stmt.bindString(16, secondCategory);
        }
 
        String thirdCategoryId = entity.getThirdCategoryId();
        if (thirdCategoryId != null) {
            stmt.bindString(17, thirdCategoryId);
        }
 
        String thirdCategory = entity.getThirdCategory();
        if (thirdCategory != null) {
            stmt.bindString(18, thirdCategory);
        }
        // latestChapterId is bound at index 19, with the int widened to long.
        stmt.bindLong(19, entity.getLatestChapterId());
 
        String latestChapterName = entity.getLatestChapterName();
        if (latestChapterName != null) {
            stmt.bindString(20, latestChapterName);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(21, updateTime);
        }
 
        String chapterUpdateTime = entity.getChapterUpdateTime();
        if (chapterUpdateTime != null) {
            stmt.bindString(22, chapterUpdateTime);
        }
        stmt.bindLong(23, entity.getLatestChapterCount());
        stmt.bindLong(24, entity.getHasAudio() ? 1L: 0L);
 
        String audioUpdateTime = entity.getAudioUpdateTime();
        if (audioUpdateTime != null) {
            stmt.bindString(25, audioUpdateTime);
        }
        stmt.bindLong(26, entity.getAudioLatestChapterCount());
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(27, price);
        }
 
        String promotionPrice = entity.getPromotionPrice();
        if (promotionPrice != null) {
            stmt.bindString(28, promotionPrice);
        }
 
        String chargeMode = entity.getChargeMode();
        if (chargeMode != null) {
            stmt.bindString(29, chargeMode);
        }
 
        String startChargeChapter = entity.getStartChargeChapter();
        if (startChargeChapter != null) {
            stmt.bindString(30, startChargeChapter);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(31, contentId);
        }
 
        String storageMedium = entity.getStorageMedium();
        if (storageMedium != null) {
            stmt.bindString(32, storageMedium);
        }
 
        String chargeSys = entity.getChargeSys();
        if (chargeSys != null) {
            stmt.bindString(33, chargeSys);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(34, contentType);
        }
 
        String scores = entity.getScores();
        if (scores != null) {
            stmt.bindString(35, scores);
        }
        // Index 36 again holds lastReadTime. The numbering here must stay identical to the
        // DatabaseStatement version.
        stmt.bindLong(36, entity.getLastReadTime());
        stmt.bindLong(37, entity.getReadType());
        stmt.bindLong(38, entity.getUpdateStatus() ? 1L: 0L);
        stmt.bindLong(39, entity.getReadTextChapterId());
        stmt.bindLong(40, entity.getReadTextChapterOffset());
        stmt.bindLong(41, entity.getListenAudioChapterId());
        stmt.bindLong(42, entity.getListenTime());
        stmt.bindLong(43, entity.getVisibility() ? 1L: 0L);
 
        String offShelf = entity.getOffShelf();
        if (offShelf != null) {
            stmt.bindString(44, offShelf);
        }
        stmt.bindLong(45, entity.getBaId());
 
        String virtualAnchorId = entity.getVirtualAnchorId();
        if (virtualAnchorId != null) {
            stmt.bindString(46, virtualAnchorId);
        }
 
        String siteId = entity.getSiteId();
        if (siteId != null) {
            stmt.bindString(47, siteId);
        }
 
        String siteName = entity.getSiteName();
        if (siteName != null) {
            stmt.bindString(48, siteName);
        }
 
        String vipBookType = entity.getVipBookType();
        if (vipBookType != null) {
            stmt.bindString(49, vipBookType);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(50, endTime);
        }
 
        String sourceSite = entity.getSourceSite();
        if (sourceSite != null) {
            stmt.bindString(51, sourceSite);
        }
 
        String tpCopyright = entity.getTpCopyright();
        if (tpCopyright != null) {
            stmt.bindString(52, tpCopyright);
        }
 
        String audioSourceSite = entity.getAudioSourceSite();
        if (audioSourceSite != null) {
            stmt.bindString(53, audioSourceSite);
        }
 
        String audioLatestChapterName = entity.getAudioLatestChapterName();
        if (audioLatestChapterName != null) {
            stmt.bindString(54, audioLatestChapterName);
        }
        stmt.bindLong(55, entity.getResourceType());
        stmt.bindLong(56, entity.getBookSource());
        stmt.bindLong(57, entity.getAudioSource());
        stmt.bindLong(58, entity.getPublishStatus());
        stmt.bindLong(59, entity.getLyricStatus());
 
        String audioSeriaStatus = entity.getAudioSeriaStatus();
        if (audioSeriaStatus != null) {
            stmt.bindString(60, audioSeriaStatus);
        }
        stmt.bindLong(61, entity.getBookType());
        stmt.bindLong(62, entity.getTtsStatus());
 
        String grantEndMsg = entity.getGrantEndMsg();
        if (grantEndMsg != null) {
            // Final text slot, index 63, for grantEndMsg. It is left NULL when the field is null.
            stmt.bindString(63, grantEndMsg);
        }
    }

    /**
     * Reads just the primary key of the row. The offset is the cursor column where this entity's
     * columns begin, so the key is at offset+0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL "_id" instead of getLong's value, so callers can tell a missing
        // key from 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Book from one cursor row. Property ordinal n is read at column offset+n. For
     * example, with offset 5, name (ordinal 2) comes from column 7 and grantEndMsg from column 67.
     */
    @Override
    public Book readEntity(Cursor cursor, int offset) {
        // The arguments follow ordinal order exactly, 0 through 62, matching the Book
        // constructor's parameter order. Text columns and the id use an isNull check to yield Java
        // null, while primitive columns are read directly.
        Book entity = new Book( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // words
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // authorId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // author
            cursor.getShort(offset + 7) != 0, // isHomePage
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // anchorId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // anchor
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // coverUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // serialStatus
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // firstCategoryId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // firstCategory
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // secondCategoryId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // secondCategory
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // thirdCategoryId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // thirdCategory
            cursor.getInt(offset + 18), // latestChapterId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // latestChapterName
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // updateTime
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // chapterUpdateTime
            cursor.getInt(offset + 22), // latestChapterCount
            cursor.getShort(offset + 23) != 0, // hasAudio
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // audioUpdateTime
            cursor.getInt(offset + 25), // audioLatestChapterCount
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // price
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // promotionPrice
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // chargeMode
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // startChargeChapter
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // contentId
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // storageMedium
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // chargeSys
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // contentType
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // scores
            cursor.getLong(offset + 35), // lastReadTime
            cursor.getInt(offset + 36), // readType
            cursor.getShort(offset + 37) != 0, // updateStatus
            cursor.getInt(offset + 38), // readTextChapterId
            cursor.getInt(offset + 39), // readTextChapterOffset
            cursor.getInt(offset + 40), // listenAudioChapterId
            cursor.getLong(offset + 41), // listenTime
            cursor.getShort(offset + 42) != 0, // visibility
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // offShelf
            cursor.getLong(offset + 44), // baId
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // virtualAnchorId
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // siteId
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // siteName
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // vipBookType
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // endTime
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // sourceSite
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // tpCopyright
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // audioSourceSite
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // audioLatestChapterName
            cursor.getInt(offset + 54), // resourceType
            cursor.getInt(offset + 55), // bookSource
            cursor.getInt(offset + 56), // audioSource
            cursor.getInt(offset + 57), // publishStatus
            cursor.getInt(offset + 58), // lyricStatus
            cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59), // audioSeriaStatus
            cursor.getInt(offset + 60), // bookType
            cursor.getInt(offset + 61), // ttsStatus
            cursor.isNull(offset + 62) ? null : cursor.getString(offset + 62) // grantEndMsg
        );
        // The entity is returned fully filled. Its id is whatever "_id" held, which may be null if
        // the cursor carried NULL there.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing Book from the row instead of allocating a new one. It
     * uses the same offset rule and column order as the constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        // setId receives null for a NULL key, keeping the Long field's null meaning "not
        // persisted".
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWords(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthorId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero stored value sets isHomePage true. Only 0 gives false.
        entity.setIsHomePage(cursor.getShort(offset + 7) != 0);
        entity.setAnchorId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAnchor(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCoverUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSerialStatus(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFirstCategoryId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFirstCategory(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSecondCategoryId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSecondCategory(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setThirdCategoryId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setThirdCategory(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLatestChapterId(cursor.getInt(offset + 18));
        entity.setLatestChapterName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUpdateTime(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setChapterUpdateTime(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLatestChapterCount(cursor.getInt(offset + 22));
        entity.setHasAudio(cursor.getShort(offset + 23) != 0);
        entity.setAudioUpdateTime(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setAudioLatestChapterCount(cursor.getInt(offset + 25));
        entity.setPrice(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setPromotionPrice(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setChargeMode(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setStartChargeChapter(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setContentId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setStorageMedium(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setChargeSys(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setContentType(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setScores(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        // LAST_READ_TIME at offset+35 is read as a long to match the long field.
        entity.setLastReadTime(cursor.getLong(offset + 35));
        entity.setReadType(cursor.getInt(offset + 36));
        entity.setUpdateStatus(cursor.getShort(offset + 37) != 0);
        entity.setReadTextChapterId(cursor.getInt(offset + 38));
        entity.setReadTextChapterOffset(cursor.getInt(offset + 39));
        entity.setListenAudioChapterId(cursor.getInt(offset + 40));
        entity.setListenTime(cursor.getLong(offset + 41));
        entity.setVisibility(cursor.getShort(offset + 42) != 0);
        entity.setOffShelf(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setBaId(cursor.getLong(offset + 44));
        entity.setVirtualAnchorId(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setSiteId(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setSiteName(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setVipBookType(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setEndTime(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.setSourceSite(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setTpCopyright(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setAudioSourceSite(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setAudioLatestChapterName(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setResourceType(cursor.getInt(offset + 54));
        entity.setBookSource(cursor.getInt(offset + 55));
        entity.setAudioSource(cursor.getInt(offset + 56));
        entity.setPublishStatus(cursor.getInt(offset + 57));
        entity.setLyricStatus(cursor.getInt(offset + 58));
        entity.setAudioSeriaStatus(cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59));
        entity.setBookType(cursor.getInt(offset + 60));
        entity.setTtsStatus(cursor.getInt(offset + 61));
        // Sets the last field from column offset+62. All 63 setters have run, so no field keeps
        // its earlier value.
        entity.setGrantEndMsg(cursor.isNull(offset + 62) ? null : cursor.getString(offset + 62));
     }
    
    /**
     * Called after a successful insert with SQLite's new row id. It writes that id into the entity
     * so later updates and deletes target the same row, and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Book entity, long rowId) {
        // Overwrites any id the entity had. For an explicit id, SQLite returns that same value as
        // the row id, so the field stays the same.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns the entity's id, or null either when the entity itself is null or when it has no id
     * yet.
     */
    @Override
    public Long getKey(Book entity) {
        // Guards against a null entity, so getKey(null) yields null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the Book has an id set. The entity must be non-null, since getId is called
     * without a check.
     */
    @Override
    public boolean hasKey(Book entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets the base class run update operations on Book rows, not only inserts,
     * reads and deletes.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
