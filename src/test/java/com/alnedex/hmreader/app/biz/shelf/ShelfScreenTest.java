/*
 * Drives the real shelf screen under BackendTestApp on the app's own threads, so each step waits
 * through Screens.waitFor or by idling the main looper instead of blocking on a stream. openShelf
 * creates the activity and fragment and stores controller and list, which rows(), reload() and
 * restart() then read, so openShelf must run first in every test. Books are text files written to
 * external storage, and each state of the shelf is checked three times: as shown, after the screen
 * resumes, and after a restart that drops what the database session caches.
 */
package com.alnedex.hmreader.app.biz.shelf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookProgressRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalBookRepository;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfView;
import com.alnedex.hmreader.app.biz.shelf.ui.LocalBookActivity;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.db.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf screen on the app's own threads: books removed by a long press, and books imported
 * from its import row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ShelfScreenTest {

    private ActivityController<HMBaseActivity> controller;
    private ListView list;

    @Test
    public void removedBooksLeaveTheShelfAtOnceAndStayGone() throws Exception {
        for (String name : new String[]{"甲书", "乙书", "丙书"}) {
            LocalBookRepository.getInstance().addToShelf(new LocalBook(write("", name + ".txt").getPath(), null)).subscribe();
        }
        List<String> before = openShelf();

        for (String name : new String[]{"甲书", "丙书"}) {
            // a frame, so the list lays out the rows it shows
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The name's adapter position is used as a child index, which matches only while the
            // first visible child is position 0.
            list.getChildAt(rows().indexOf(name)).performLongClick();
        }
        List<String> kept = new ArrayList<>(before);
        // remove(Object) takes out one occurrence, leaving the expected rows in the order they
        // were shown.
        kept.remove("甲书");
        kept.remove("丙书");
        // the shelf's operations rows come once the activity list has arrived: of the rows, those shown before are compared
        for (List<String> shown : Arrays.asList(rows(), reload(), restart())) {
            shown.retainAll(before);
            assertEquals(kept, shown);
        }
    }

    @Test
    public void importedBookSortsFirst() throws Exception {
        LocalBook read = new LocalBook(write("", "读过.txt").getPath(), null);
        LocalBookRepository.getInstance().addToShelf(read).subscribe();
        // The progress time is now, so this book is the most recently read and heads the shelf
        // when it opens.
        BookProgressRepository.getInstance().saveProgress(new BookProgress(read.getBookId(), 1, 0, 0, System.currentTimeMillis())).subscribe();
        // The file is written to storage but not added to the shelf; the import screen's scan is
        // where it is picked up below.
        write("tencent/QQfile_recv", "新来.txt");
        assertEquals("读过", openShelf().get(0));

        // The last row is the import entry; clicking it starts the import screen, whose intent is
        // read next.
        list.performItemClick(null, rows().size() - 1, 0);
        Intent toImport = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LocalBookActivity importScreen = Robolectric.buildActivity(LocalBookActivity.class, toImport).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) importScreen.findViewById(R.id.viewPager)).getChildAt(0);
        // The scan counts as finished once its loading layout is no longer visible.
        Screens.waitFor("scan done", () -> page.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
        ListView scan = (ListView) page.findViewById(R.id.record_list);
        for (int i = 0; i < scan.getAdapter().getCount(); i++) {
            View row = scan.getAdapter().getView(i, null, scan);
            TextView title = (TextView) row.findViewById(R.id.local_book_title);
            if (title != null && "新来".equals(title.getText().toString())) {
                row.findViewById(R.id.checkbox).performClick();
            }
        }
        importScreen.findViewById(R.id.add_to_shelf).performClick();
        Screens.waitFor("imported", () -> "成功导入1本书籍".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        importScreen.finish();

        // The imported book sorts ahead of the read one both after a resume and after the cache is
        // dropped, so the order comes from storage and not only from memory.
        assertEquals("新来", reload().get(0));
        assertEquals("新来", restart().get(0));
    }

    private List<String> openShelf() throws Exception {
        controller = Robolectric.buildActivity(HMBaseActivity.class).setup();
        BookShelfView shelfView = BookShelfView.newInstance();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, shelfView).commitNow();
        list = (ListView) shelfView.getView().findViewById(R.id.shelf_list);
        Screens.waitFor("the shelf", () -> list.getAdapter() != null);
        return rows();
    }

    /** The shelf shown again, as when the screen above it closes. */
    private List<String> reload() throws Exception {
        ListAdapter before = list.getAdapter();
        controller.pause().resume();
        // The wait ends when the list holds an adapter object other than the one read before the
        // resume.
        Screens.waitFor("the shelf reloaded", () -> list.getAdapter() != before);
        return rows();
    }

    /** The app started again: a new shelf screen, and nothing of the books kept in memory. */
    private List<String> restart() throws Exception {
        controller.pause().stop().destroy();
        // Clearing the session empties what it caches, so the new shelf screen reads its books
        // back from the database.
        DaoManager.getSession().clear();
        return openShelf();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /**
     * An empty dir writes into the storage root; each file holds a chapter heading and one line of
     * text.
     */
    private static File write(String dir, String name) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("第一章 " + name + "\n内容。\n").getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
