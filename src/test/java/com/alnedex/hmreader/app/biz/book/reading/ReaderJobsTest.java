/*
 * Drives the reading screen under Robolectric the way the app does: a static launcher on
 * BookReadListenActivity starts an intent, the test takes that intent from the application's queue
 * of started activities, and it builds the activity from it. Shared static helpers, which the
 * other test classes in this package also call, write a three-chapter UTF-8 text book, open an
 * activity and drain its main looper, send taps spaced wider than the page view's press window,
 * and take the TextReadModel from the fragment container. setUp replaces the RxJava io and single
 * schedulers with trampoline so that loads run inline on the calling thread. tearDown restores
 * them, so each test starts from the same scheduler state.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.catalog.presenter.BookmarkPresenter;
import com.alnedex.hmreader.app.biz.book.catalog.ui.TextCatalogAndBookmarkActivity_;
import com.alnedex.hmreader.app.biz.book.reading.service.LocalTxtPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.ReadingView;
import com.alnedex.hmreader.app.biz.book.reading.ui.TextReadModel;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.ShelfDialogHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookLoader;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookProgressRepository;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.BookViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The reading screen's jobs on a local TXT book, through BookReadListenActivity as the app starts
 * it: reading page by page (TXT and EPUB), bookmarks, settings, listening.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    @Before
    public void setUp() {
        // Books and bookmarks load on io and single and land on the main looper, which the test idles.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // RxJavaPlugins keeps its handlers in static fields, so without this reset the trampoline
        // handlers would stay in place for any later test in the same JVM.
        RxJavaPlugins.reset();
    }

    /**
     * Builds three chapters, each a title line followed by 120 paragraph lines, which is 363 lines
     * in all. It returns a LocalBook for the file's path.
     */
    static LocalBook writeBook() throws Exception {
        StringBuilder text = new StringBuilder();
        // Three passes give the 3 that the tests check through getTotalChapters and that the
        // catalog lists check as three rows.
        for (int chapter = 1; chapter <= 3; chapter++) {
            text.append("第").append(chapter).append("章 开始\n");
            for (int i = 0; i < 120; i++) {
                // A short line naming 第N章 near its start is a title to the extractor: paragraphs name none.
                text.append("这是正文的第").append(i).append("段，用来排出很多页的正文。\n");
            }
        }
        // The name is fixed, so each call in a test overwrites the same file. ReaderMenuJobsTest
        // makes its second book by swapping this name in the path.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "书.txt");
        FileOutputStream out = new FileOutputStream(file);
        // The encoding is given explicitly, so the bytes of the Chinese text do not depend on the
        // JVM's default charset.
        out.write(text.toString().getBytes("UTF-8"));
        // The stream is closed before the LocalBook is handed out, so the reader sees the whole
        // text.
        out.close();
        return new LocalBook(file.getPath(), null);
    }

    static BookReadListenActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        BookReadListenActivity activity = Robolectric.buildActivity(BookReadListenActivity.class, intent).setup().get();
        // Draining the looper runs the work that was posted while the activity was set up,
        // including results that the trampolined loads post back to the main thread.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Intent captured() {
        // Each call removes the oldest started intent from the shadow application's queue, so
        // calls must follow the order in which activities were started. When the queue is empty
        // the call returns null, and tests use that null to show that nothing else was started.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A finger's tap on a view; the page view drops a press that comes within 300 ms of the last one. */
    static void tap(View view, float x, float y) throws Exception {
        // A 350 ms pause is longer than the 300 ms window, so two taps in a row within one test
        // are each accepted.
        Thread.sleep(350);
        long t = SystemClock.uptimeMillis();
        // The down and up events share one position and are 50 ms apart, with no move event
        // between them, so the view reads them as a tap and not as a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click work that the view posts runs here, before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    static TextReadModel readModel(BookReadListenActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The cast holds only for text books. The EPUB test reads its model without this helper
        // because its model is a BookLoader.
        return (TextReadModel) ((BookReadFragment) fragment).getReadModel();
    }

    /**
     * Flips one page, then pages−1 more pages, so pages flips in all. That moves past the last
     * page of the first chapter; for example, with pages = 5, five flips leave page index 4. The
     * book then sits at position 1, which is the second chapter counted from 0, at offset 0.
     */
    @Test
    public void readsLocalTxtPageByPageAcrossChapters() throws Exception {
        BookReadListenActivity.readBookFromLocalSdcard(RuntimeEnvironment.getApplication(), writeBook(), null);
        TextReadModel model = readModel(open(captured()));
        assertTrue(model.isDataReady());
        assertEquals(3, model.getTotalChapters());
        int pages = model.getPageCount();
        assertTrue(pages > 1);
        int offset = model.getCurrentOffset();
        // FLIP_TYPE_YES on the first page means the next page is already laid out and no load is
        // needed before the flip.
        assertEquals(BookViewModel.FLIP_TYPE_YES, model.getFlipTypeToNextPage(0));
        model.flippedToNextPage(false, 0);
        assertTrue(model.getCurrentOffset() > offset);
        for (int i = 1; i < pages; i++) {
            // The looper is drained between flips, so a chapter load posted to the main thread
            // lands before the next flip reads the model.
            ShadowLooper.idleMainLooper();
            model.flippedToNextPage(false, 0);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(1, model.getChapterPosition());
        assertEquals(0, model.getCurrentOffset());
    }

    @Test
    public void aTapInThePageCentreOpensAndClosesTheMenu() throws Exception {
        BookReadListenActivity.readBookFromLocalSdcard(RuntimeEnvironment.getApplication(), writeBook(), null);
        BookReadListenActivity activity = open(captured());
        View page = activity.findViewById(R.id.book_view);
        // The first centre tap shows the menu and the second hides it. Each tap waits out the
        // press window through tap().
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.read_menu).getVisibility());
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        assertEquals(View.GONE, activity.findViewById(R.id.read_menu).getVisibility());
    }

    @Test
    public void inSlideModeASideTapTurnsThePageAndTheCentreOpensTheMenu() throws Exception {
        BookReadListenActivity.readBookFromLocalSdcard(RuntimeEnvironment.getApplication(), writeBook(), null);
        BookReadListenActivity activity = open(captured());
        TextReadModel model = readModel(activity);
        BookView page = activity.findViewById(R.id.book_view);
        float y = page.getHeight() / 2f;
        // The centre tap opens the menu so that the settings button and the flip-mode buttons can
        // be reached.
        tap(page, page.getWidth() / 2f, y);
        activity.findViewById(R.id.btn_settings).performClick();
        activity.findViewById(R.id.btn_flip_slide).performClick();
        // A click on the menu's own root view hides the menu, as the GONE check below shows.
        activity.findViewById(R.id.read_menu).performClick();
        assertEquals(BookView.FLIP_MODE_SLIDE, page.getPageFlipModeId());
        assertEquals(View.GONE, activity.findViewById(R.id.read_menu).getVisibility());
        int first = model.getCurrentOffset();
        // Each tap slides a whole page; the test steps the animation past its end, as a frame would.
        tap(page, page.getWidth() * 0.9f, y);
        // Idling for one second moves the looper clock forward, so the slide animation's time
        // passes. computeScroll then applies the scroller's final position, and that finishes the
        // page turn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.computeScroll();
        assertTrue(model.getCurrentOffset() > first);
        // A tap at 10% of the width goes back one page. Offset first is checked with equality, so
        // turning forward and then back lands on exactly the same page start.
        tap(page, page.getWidth() * 0.1f, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.computeScroll();
        assertEquals(first, model.getCurrentOffset());
        tap(page, page.getWidth() / 2f, y);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.read_menu).getVisibility());
    }

    @Test
    public void readsLocalEpubThroughTheEpubEngine() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "书.epub");
        Files.copy(new File("stubs/backend/data/epub/1004.epub").toPath(), file.toPath());
        BookReadListenActivity.readBookFromLocalSdcard(RuntimeEnvironment.getApplication(), new LocalBook(file.getPath(), null), null);
        // The controller is kept so that the catalog's intent can be delivered later through
        // newIntent to this same activity.
        ActivityController<BookReadListenActivity> reader = Robolectric.buildActivity(BookReadListenActivity.class, captured()).setup();
        BookReadListenActivity activity = reader.get();
        ShadowLooper.idleMainLooper();
        BookReadModel model = ((BookReadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getReadModel();
        // An EPUB file is read through a BookLoader and not through the text read model.
        assertTrue(model instanceof BookLoader);
        assertTrue(model.isDataReady());
        assertTrue(model.getPageCount() > 0);

        // A chapter tapped in the reading page's catalog opens in the reader, not the player.
        ((BookReadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onMenuCatalog();
        TextCatalogAndBookmarkActivity_ catalog = Robolectric.buildActivity(TextCatalogAndBookmarkActivity_.class, captured()).setup().get();
        ShadowLooper.idleMainLooper();
        ListView chapters = (ListView) catalog.findViewById(android.R.id.list);
        // The item at position 1 is the second row.
        chapters.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent read = captured();
        assertEquals(BookReadListenActivity.MODE_READ, read.getIntExtra("read.mode", 0));
        // The chapter.index extra is above 1 here, while the model's position for the same chapter
        // is 1 (checked below), so the two count from different bases.
        assertTrue(read.getIntExtra("chapter.index", 0) > 1);
        // ... at the chapter tapped, the last one.
        reader.newIntent(read);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((BookLoader) model).getChapterPosition());
        assertEquals("第二章 水与光", ((TextView) activity.findViewById(R.id.chapter_name)).getText().toString());
    }

    @Test
    public void bookmarkIsAddedListedOpenedAndDeleted() throws Exception {
        LocalBook book = writeBook();
        BookReadListenActivity.readBookFromLocalSdcard(RuntimeEnvironment.getApplication(), book, null);
        BookReadListenActivity activity = open(captured());
        TextReadModel model = readModel(activity);
        // One flip places the bookmark on the second page, so its offset is not the start of the
        // book.
        model.flippedToNextPage(false, 0);
        int offset = model.getCurrentOffset();
        BookReadFragment fragment = (BookReadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.onMenuBookmark();
        ShadowLooper.idleMainLooper();
        // The bookmark action toggles: here it adds a bookmark, and the same action on the
        // reopened page below removes it.
        assertTrue(model.isPageBookmarked());

        // The list is final because the anonymous view below writes to it. showEmpty clears it, so
        // it reads empty once the bookmark is gone.
        final List<Bookmark> listed = new ArrayList<>();
        BookmarkPresenter presenter = new BookmarkPresenter();
        presenter.attachView(new BookmarkPresenter.BookmarkView() {
            public void showLoading() { }
            public void showEmpty() { listed.clear(); }
            public void showBookmarks(List<Bookmark> bookmarks) { listed.clear(); listed.addAll(bookmarks); }
            public void hideLoading() { }
            public void onBookmarkSynced(IBook b, Bookmark bookmark) {
                // Syncing a bookmark ends in this callback. The callback starts the reader at the
                // bookmark, and captured() below picks up that intent.
                BookReadListenActivity.readBookFromBookmark(RuntimeEnvironment.getApplication(), b, bookmark, null);
            }
        });
        presenter.loadBookmarks(book);
        ShadowLooper.idleMainLooper();
        assertEquals(1, listed.size());
        assertEquals(offset, listed.get(0).getOffset());

        presenter.syncBookmark(book, listed.get(0));
        ShadowLooper.idleMainLooper();
        BookReadListenActivity reopened = open(captured());
        // The reopened reader lands on the offset that was stored in the bookmark.
        assertEquals(offset, readModel(reopened).getCurrentOffset());

        ((BookReadFragment) reopened.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onMenuBookmark();
        ShadowLooper.idleMainLooper();
        presenter.loadBookmarks(book);
        ShadowLooper.idleMainLooper();
        assertTrue(listed.isEmpty());
    }

    @Test
    public void menuSettingsAreKeptAndRelayThePage() throws Exception {
        BookReadListenActivity.readBookFromLocalSdcard(RuntimeEnvironment.getApplication(), writeBook(), null);
        BookReadListenActivity activity = open(captured());
        TextReadModel model = readModel(activity);
        int pages = model.getPageCount();
        int size = ReadSettings.getFontSize();
        activity.findViewById(R.id.btn_font_increase).performClick();
        activity.findViewById(R.id.btn_day_night_mode).performClick();
        ShadowLooper.idleMainLooper();

        // The cache is dropped and the settings are reloaded from storage, so the checks prove the
        // values were saved and not only held in memory.
        ReadSettings.invalidateCache();
        ReadSettings.loadSettings(activity, false);
        assertTrue(ReadSettings.getFontSize() > size);
        assertTrue(ReadSettings.isNightMode(activity));
        // A larger font fits less text on each page, so the same chapter takes more pages.
        assertTrue(model.getPageCount() > pages);
    }

    @Test
    public void decliningTheShelfPromptLeavesTheBookOffTheShelf() throws Exception {
        BookReadListenActivity.readBookFromLocalSdcard(RuntimeEnvironment.getApplication(), writeBook(), null);
        BookReadListenActivity activity = open(captured());
        Book book = new Book();
        book.setBookId("20001");
        // A book with id "20001", which the test never adds, is offered for the shelf. The
        // dialog's left button is then clicked.
        ShelfDialogHelper.showAddToShelfDialog(activity, book, null, null);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.lab.R.id.leftBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(BookShelfModules.getInstance().isBookInShelf("20001"));
    }

    @Test
    public void listeningPlaysTheChapterThroughPlayerService() throws Exception {
        LocalBook book = writeBook();
        // Books are listened to from the shelf, which hands them on with their progress.
        book.setProgress(BookProgressRepository.getInstance().getLocalProgress(book));
        // These three lines create the service through Robolectric and register its binder for
        // that component. Any bindService call for the component then connects to this one
        // instance.
        PlayerService service = Robolectric.setupService(PlayerService.getServiceClass());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), PlayerService.getServiceClass()),
                service.onBind(null));
        // HMApp bound its player while it started, before the test set the service up: bind again
        // and let the connection arrive, as it has on a device before a book is opened.
        HMApp.getPlayer();
        ShadowLooper.idleMainLooper();
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), book, "test", null);
        BookReadListenActivity activity = open(captured());
        ShadowLooper.idleMainLooper();
        // A listen launch puts the listening view, not the reading fragment, in the container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ReadingView);
        PlayerService player = HMApp.getPlayer();
        assertNotNull(player);
        assertTrue(player.getPlayItem() instanceof LocalTxtPlayItem);
        assertEquals(book.getBookId(), player.getPlayItem().getBook().getBookId());
        // Stopping the player takes its call-state listener off the phone.
        HMApp.getApp().stopPlayerService();
        TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager keeps its listeners in a private map, which is read by
        // reflection. An empty map means that stopping the service took the listener off.
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(Shadows.shadowOf(phone), "phoneStateRegistrations")).isEmpty());
    }
}
