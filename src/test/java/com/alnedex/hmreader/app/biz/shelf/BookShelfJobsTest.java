/*
 * Exercises the shelf module, its repositories and the local import against the app's database,
 * with RxJava made synchronous so each blockingFirst() returns only after all its work is done.
 * setUp must run before each test: it swaps the schedulers, opens the database through DaoManager
 * and creates the books folder that write() fills. Shelf contents are not reset between tests, so
 * counts are taken relative to a first reading, and books are found by id or title rather than by
 * position.
 */
package com.alnedex.hmreader.app.biz.shelf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.debug.ui.DebugActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfView;
import com.alnedex.hmreader.app.biz.shelf.ui.LocalBookActivity;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalogItem;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;
import com.alnedex.hmreader.app.biz.shelf.impl.BookShelfModuleImpl;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookDeleter;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookProgressRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalBookLoader;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalTxtBookExtractor;
import com.alnedex.hmreader.common.db.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The bookshelf and the local book import, through the shelf module and its repositories on the
 * app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfJobsTest {

    private File dir;

    @Before
    public void setUp() {
        // Trampoline runs each task on the calling thread, so io, single and main-thread work all
        // finish inside the blockingFirst() that started it, and the tests need no waiting.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        DaoManager.initWithListener(RuntimeEnvironment.getApplication(), null);
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so later tests in the same process do not inherit the
        // synchronous ones.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void shelfListsBooksByLastReadAndRemovesThem() throws IOException {
        BookShelfModuleImpl shelf = new BookShelfModuleImpl();
        // The size for argument 102 is read first because the shelf may already hold books; the
        // later checks add to it rather than expecting a fixed count.
        int localBefore = shelf.loadBooks(102).blockingFirst().data.size();
        LocalBook older = new LocalBook(write("旧书.txt", "旧的内容\n").getPath(), null);
        LocalBook newer = new LocalBook(write("新书.txt", "新的内容\n").getPath(), null);
        shelf.addLocalBook(older).blockingFirst();
        shelf.addLocalBook(newer).blockingFirst();
        // adding the same file again keeps one copy
        shelf.addLocalBook(new LocalBook(newer.getPath(), null)).blockingFirst();
        // Only the last argument differs between the two saves, 1000 for older and 2000 for newer;
        // the larger value puts newer ahead in the list read next.
        BookProgressRepository.getInstance().saveProgress(new BookProgress(older.getBookId(), 1, 0, 0, 1000L)).blockingFirst();
        BookProgressRepository.getInstance().saveProgress(new BookProgress(newer.getBookId(), 1, 0, 0, 2000L)).blockingFirst();

        // the whole shelf, most recently read first
        List<String> ids = new ArrayList<>();
        for (IBook book : shelf.loadBooks(100).blockingFirst().data) {
            ids.add(book.getBookId());
        }
        // Presence is checked first because indexOf returns -1 for a missing id, and -1 would pass
        // the ordering check below on its own.
        assertTrue(ids.indexOf(newer.getBookId()) >= 0);
        assertTrue(ids.indexOf(newer.getBookId()) < ids.indexOf(older.getBookId()));
        // Three adds, one of which repeats a path, give two new entries: localBefore + 2.
        assertEquals(localBefore + 2, shelf.loadBooks(102).blockingFirst().data.size());
        assertTrue(shelf.checkBookExists(older.getBookId()).blockingFirst());

        // The book is deleted outside the module, yet the module's next existence check and list
        // both reflect it, so the count drops to localBefore + 1.
        BookDeleter.deleteLocalBooks(Collections.singletonList(older));
        assertFalse(shelf.checkBookExists(older.getBookId()).blockingFirst());
        assertEquals(localBefore + 1, shelf.loadBooks(102).blockingFirst().data.size());
    }

    @Test
    public void importFindsTxtAndEpubFilesAndSplitsChapters() throws IOException {
        // new char[300] is filled with '\0', so replace yields 300 copies of one character, giving
        // each chapter a known 300-character body.
        String first = new String(new char[300]).replace('\0', '甲');
        String second = new String(new char[300]).replace('\0', '乙');
        String text = "第一章 开始\n" + first + "\n第二章 继续\n" + second + "\n";
        File txt = write("长篇.txt", text);
        // Two decoys: the epub counts as a book even with fake content, and the jpg must be
        // skipped, so the scan should return exactly two items.
        write("另一本.epub", "epub");
        write("封面.jpg", "jpg");

        List<LocalBookItem> found = LocalBookLoader.scanBookFiles(dir);
        assertEquals(2, found.size());
        for (LocalBookItem item : found) {
            assertFalse(item.filePath.endsWith(".jpg"));
        }

        LocalBook book = new LocalBook(txt.getPath(), null);
        // Matches the UTF-8 bytes that write() stores, which the chapter text assertion depends
        // on.
        book.setCharset("UTF-8");
        LocalTxtBookExtractor extractor = new LocalTxtBookExtractor();
        DTO<ICatalog> catalog = extractor.parseCatalog(book).blockingFirst();
        assertEquals(2, catalog.data.size());
        LocalCatalogItem secondItem = (LocalCatalogItem) catalog.data.get(1);
        assertEquals("第二章 继续", secondItem.getName());
        // the chapter holds the text after its title line, found by character offsets
        assertEquals(second, extractor.loadChapter(book, secondItem).blockingFirst().data.getContent());
    }

    @Test
    public void shelfScreenListsBooksAndOpensTheTappedOne() throws IOException {
        ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class).setup();
        HMBaseActivity host = controller.get();
        BookShelfView shelfView = BookShelfView.newInstance();
        // commitNow adds the fragment synchronously, so getView() below is already created; idling
        // the main looper then runs any work the fragment posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shelfView).commitNow();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) shelfView.getView().findViewById(R.id.shelf_list);
        // the books already on the shelf (the repositories live as long as the process), then the
        // entry that imports local books
        int before = list.getAdapter().getCount();

        LocalBook book = new LocalBook(write("夜航.txt", "内容\n").getPath(), null);
        new BookShelfModuleImpl().addLocalBook(book).blockingFirst();
        // back on the shelf, it lists the added book
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // One more row than before: the added book, with the import entry still counted.
        assertEquals(before + 1, list.getAdapter().getCount());
        int position = -1;
        // Adapter items are compared with a plain title that has no extension; if the title
        // appears twice, the last matching position wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("夜航".equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        list.performItemClick(list, position, position);
        // getNextStartedActivity removes the intent it returns, so the call after the next click
        // sees only the activity that click started.
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(BookReadListenActivity.class.getName(), started.getComponent().getClassName());
        // The last row is the import entry, which opens LocalBookActivity instead of the reader.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list, last, last);
        started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(LocalBookActivity.class.getName(), started.getComponent().getClassName());
        // the import screen opens with its list on the screen, under its tip
        LocalBookActivity local = Robolectric.buildActivity(LocalBookActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup pages = local.findViewById(R.id.viewPager);
        // A height above zero shows that the list was laid out, not just inflated.
        assertTrue(pages.getChildAt(0).findViewById(R.id.record_list).getHeight() > 0);
    }

    @Test
    public void unknownBookIsNotFoundOnTheShelf() {
        assertNull(ShelfManager.getInstance().getBook("no-such-book"));
        // addToShelf with an unknown id emits false rather than an error.
        assertFalse(new BookShelfModuleImpl().addToShelf("no-such-book").blockingFirst());
    }

    /**
     * Writes UTF-8 bytes into dir, replacing any existing file of that name, and returns the file
     * so its path can build a LocalBook.
     */
    private File write(String name, String content) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }
}
