/*
 * Exercises the app's database through DaoManager under Robolectric. One test writes a book, its
 * progress and a bookmark through a DaoSession, clears the session and reads them back from the
 * tables, then inserts a download row through the content resolver and checks that it starts
 * DownloadService. The other writes a version 139 database file by hand, lets DaoManager open it
 * with an upgrade listener, waits for migration step 1, and checks that the old row survives and
 * that the added column and table accept writes. In both tests getSession is called only after
 * initWithListener.
 */
package com.alnedex.hmreader.common.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDao;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.BookProgressDao;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.BookmarkDao;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.common.download.DownloadContract;
import com.alnedex.hmreader.common.download.DownloadService;
import com.alnedex.hmreader.db.DbOpenHelper;
import com.iflytek.lab.IflyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's database as DaoManager opens it: rows stored and read back, and an older database
 * brought up to the current schema.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {

    @Test
    public void storesBooksProgressBookmarksAndDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        // Null listener: this test watches no migration steps.
        DaoManager.initWithListener(app, null);
        DaoSession session = DaoManager.getSession();

        Book book = new Book();
        book.setBookId("100");
        book.setName("长夜");
        session.getBookDao().insert(book);
        // Progress for book "100" at chapter index 3, offset 120, with time 1000; the asserts
        // below read back the 3 and the 120.
        BookProgress progress = new BookProgress("100", 3, 120, Book.BOOK_READ_TYPE_READ, 1000L);
        session.getBookProgressDao().insert(progress);
        // A null id lets the DAO assign one; the asserts below read back the label "夜很长" and the
        // 480 passed as the total.
        session.getBookmarkDao().insert(new Bookmark(null, "100", 3, "第三章", 120, 480, "夜很长", 5L));
        // Clearing the session's cached entities makes the queries below build fresh objects from
        // the stored rows instead of handing back the ones just inserted.
        session.clear();

        Book storedBook = session.getBookDao().queryBuilder().where(BookDao.Properties.BookId.eq("100")).unique();
        assertEquals("长夜", storedBook.getName());
        BookProgress storedProgress = session.getBookProgressDao().queryBuilder()
                .where(BookProgressDao.Properties.BookId.eq("100")).unique();
        assertEquals(3, storedProgress.getLastReadChapterIndex());
        assertEquals(120, storedProgress.getLastReadChapterOffset());
        List<Bookmark> bookmarks = session.getBookmarkDao().queryBuilder()
                .where(BookmarkDao.Properties.BookId.eq("100")).list();
        assertEquals(1, bookmarks.size());
        assertEquals("夜很长", bookmarks.get(0).getLabel());
        assertEquals(480, bookmarks.get(0).getTotal());

        // The services that the app's own start asked for (its player) are not the download's.
        ShadowApplication started = Shadows.shadowOf(app);
        // Each call removes one recorded start, so this empties the list and the loop below sees
        // only starts caused by the insert.
        while (started.getNextStartedService() != null) {
        }
        ContentValues values = new ContentValues();
        values.put("title", "章节音频");
        values.put("uri", "http://127.0.0.1/a.mp3");
        values.put("_data", new File(app.getCacheDir(), "a.mp3").getPath());
        // The values give no status, so the pending status asserted below comes from the
        // provider's insert or the table's default.
        Uri row = app.getContentResolver().insert(DownloadContract.contentUri, values);
        assertNotNull(row);
        Cursor cursor = app.getContentResolver().query(row, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("章节音频", cursor.getString(cursor.getColumnIndex("title")));
        assertTrue(DownloadContract.isPending(cursor.getInt(cursor.getColumnIndex("status"))));
        cursor.close();
        List<String> services = new ArrayList<String>();
        // Collects the class name of every service started since the drain.
        for (Intent service; (service = started.getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains(DownloadService.class.getName()));
    }

    /** Under HMApp its start opens the database before the test could put an older one there. */
    @Test
    @Config(application = IflyApplication.class)
    public void upgradesAnOlderDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The upgrade is only observed if DaoManager opens this same file name.
        File file = app.getDatabasePath("reader.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // BOOK_PROGRESS in an older shape with no URL column; there is no bookmark table at all.
        old.execSQL("CREATE TABLE \"BOOK_PROGRESS\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"BOOK_ID\" TEXT,"
                + " \"CHAPTER_INDEX\" INTEGER NOT NULL, \"CHAPTER_OFFSET\" INTEGER NOT NULL,"
                + " \"READ_TYPE\" INTEGER NOT NULL, \"LAST_READ_TIME\" INTEGER NOT NULL)");
        // One row for book "7": chapter 2, offset 30, read type 1, time 99.
        old.execSQL("INSERT INTO BOOK_PROGRESS (BOOK_ID, CHAPTER_INDEX, CHAPTER_OFFSET, READ_TYPE, LAST_READ_TIME)"
                + " VALUES (?, ?, ?, ?, ?)", new Object[]{"7", 2, 30, 1, 99});
        // Marking the file as version 139 makes the open through DbOpenHelper run the upgrade
        // rather than a create.
        old.setVersion(139);
        old.close();

        // A one-element array so the anonymous listener can write to it; -1 means no step reported
        // yet.
        final int[] lastStep = {-1};
        DaoManager.initWithListener(app, new DbOpenHelper.UpgradeListener() {
            @Override
            public void onVersionChanged(int oldVersion, int newVersion) {
            }

            @Override
            public void onMigrationStep(int oldVersion, int newVersion, int step) {
                lastStep[0] = step;
            }
        });
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // anything the migration posts there runs.
        for (int i = 0; i < 500 && lastStep[0] != 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, lastStep[0]);

        DaoSession session = DaoManager.getSession();
        BookProgress kept = session.getBookProgressDao().queryBuilder()
                .where(BookProgressDao.Properties.BookId.eq("7")).unique();
        assertEquals(2, kept.getLastReadChapterIndex());
        // The old table had no URL column, so the kept row reads null there after migration.
        assertNull(kept.getUrl());
        kept.setUrl("http://127.0.0.1/c/2");
        session.getBookProgressDao().update(kept);
        // This insert only works if the migration created the bookmark table; the count below
        // expects exactly this one row.
        session.getBookmarkDao().insert(new Bookmark(null, "7", 2, "第二章", 30, 300, "", 1L));
        session.clear();
        // Loading by id after clear reads the url back from the stored row, proving the added
        // column persists writes.
        assertEquals("http://127.0.0.1/c/2", session.getBookProgressDao().load(kept.getId()).getUrl());
        assertEquals(1, session.getBookmarkDao().count());
    }
}
