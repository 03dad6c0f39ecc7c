package com.alnedex.hmreader.app.biz.book.reading;

import android.content.Intent;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.catalog.ui.TextCatalogAndBookmarkActivity_;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.TextReadModel;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reader jobs that go through the backend stand-in: an online text book, the catalog, listening.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ReaderMoreJobsTest {

    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void readsOnlineTextBookWithChaptersFromTheBackend() throws Exception {
        Book book = new Book();
        book.setBookId("1001");
        book.setName("山间小记");
        BookReadListenActivity.readBook(RuntimeEnvironment.getApplication(), book, "from_book_detail", null);
        final TextReadModel model = ReaderJobsTest.readModel(ReaderJobsTest.open(ReaderJobsTest.captured()));
        assertTrue(waitFor(model::isDataReady));
        assertEquals(3, model.getTotalChapters());
        int pages = model.getPageCount();
        for (int i = 0; i < pages; i++) {
            model.flippedToNextPage(false, 0);
        }
        assertTrue(waitFor(model::isDataReady));
        assertEquals(1, model.getChapterPosition());
        assertTrue(model.getChapter().getContent().length() > 0);
    }

    @Test
    public void catalogAndBookmarkTapsMoveTheReader() throws Exception {
        Book book = new Book();
        book.setBookId("1001");
        book.setChargeMode("0");
        BookReadListenActivity.readBook(RuntimeEnvironment.getApplication(), book, "from_book_detail", null);
        ActivityController<BookReadListenActivity> reader = Robolectric.buildActivity(BookReadListenActivity.class, ReaderJobsTest.captured()).setup();
        final TextReadModel model = ReaderJobsTest.readModel(reader.get());
        assertTrue(waitFor(model::isDataReady));
        BookReadFragment fragment = (BookReadFragment) reader.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.onMenuBookmark();
        fragment.onMenuCatalog();
        TextCatalogAndBookmarkActivity_ catalog = Robolectric.buildActivity(TextCatalogAndBookmarkActivity_.class, ReaderJobsTest.captured()).setup().get();

        final ListView chapters = (ListView) catalog.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3));
        chapters.performItemClick(null, 2, 2);
        final Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = ReaderJobsTest.captured()) != null));
        reader.newIntent(next[0]);
        assertTrue(waitFor(() -> model.getChapterPosition() == 2 && model.isDataReady()));

        catalog.findViewById(R.id.tab_bookmark).performClick();
        ShadowLooper.idleMainLooper();
        final ListView bookmarks = (ListView) catalog.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> bookmarks.getAdapter() != null && bookmarks.getAdapter().getCount() == 1));
        bookmarks.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> (next[0] = ReaderJobsTest.captured()) != null));
        reader.newIntent(next[0]);
        assertTrue(waitFor(() -> model.getChapterPosition() == 0 && model.isDataReady()));
    }
}
