/*
 * Runs reader and listening cases against the server that BackendServer starts under
 * BackendTestApp: an online text book, a store EPUB that downloads, charged chapters and their
 * purchase, web books read from pages through the web rules, catalog and bookmark jumps, the
 * player's notification, media keys, the sleep timer, the speed, and an offline voice pack.
 * Background work runs on real threads, so each step is checked through waitFor, which drains the
 * main looper and sleeps between polls. bindPlayer stores the service it creates in the player
 * field, listenToLocalBook waits on that field, and tearDown stops it, so bindPlayer must come
 * first. Engine settings are read back from the debug log through lastSession.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.BookModuleHolder;
import com.alnedex.hmreader.app.biz.book.anchor.action.AnchorListenHandler;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorEffectDialog;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;
import com.alnedex.hmreader.app.biz.book.domain.WebChapterSet;
import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.service.WebBookPlayItem;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookProgressRepository;
import com.alnedex.hmreader.app.biz.user.Account;
import com.alnedex.hmreader.app.biz.user.bean.BuyChapterInfo;
import com.alnedex.hmreader.app.biz.user.pay.ui.BuyActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.RechargeActivity2;
import com.alnedex.hmreader.app.biz.book.catalog.ui.AudioCatalogActivity_;
import com.alnedex.hmreader.app.biz.book.catalog.ui.TextCatalogAndBookmarkActivity_;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.SpeedSettingFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.TextReadModel;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.lifecycle.TimerManager;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.ys.core.util.log.Logging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Reader jobs that go through the backend stand-in: an online text book, the catalog, listening, a
 * web book read from the pages of its novel site.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ReaderMoreJobsTest {

    /**
     * Polls up to 1200 times: each round drains the main looper, checks the condition and then
     * sleeps 50 ms. That gives about 1200 × 50 ms = 60 s before it returns false, and callers wrap
     * the result in assertTrue. The condition is checked after the drain, so results that
     * background work posts to the main thread are already applied. An exception thrown by the
     * condition stops the wait and reaches the test.
     */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Null unless bindPlayer ran in this test, so tearDown skips the tests that never bound a
     * player.
     */
    private PlayerService player;

    @After
    public void tearDown() {
        // The next test is a new app process: the player service of this one ends with it.
        if (player != null) {
            // Playback is stopped before onDestroy is called, as on a device where the service
            // stops and is then destroyed.
            player.stopPlayback();
            player.onDestroy();
        }
    }

    /** The player service that the listening page binds to, as on a device before a book is opened. */
    PlayerService bindPlayer() {
        // The created service is stored in the field before its binder is registered, so the later
        // waits and tearDown see this same instance.
        player = Robolectric.setupService(PlayerService.getServiceClass());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.getServiceClass()), player.onBind(null));
        // The app's player bound itself at startup, before this service existed, so binding again
        // and draining the looper lets the connection arrive.
        HMApp.getPlayer();
        ShadowLooper.idleMainLooper();
        return player;
    }

    /** Listens to a local book with its progress, as the shelf opens it, until it plays. */
    ActivityController<BookReadListenActivity> listenToLocalBook() throws Exception {
        LocalBook book = ReaderJobsTest.writeBook();
        book.setProgress(BookProgressRepository.getInstance().getLocalProgress(book));
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), book, "test", null);
        // The activity is built without draining the looper. The wait on play state 4 below does
        // the draining while it polls.
        ActivityController<BookReadListenActivity> listen = Robolectric.buildActivity(BookReadListenActivity.class, ReaderJobsTest.captured()).setup();
        assertTrue(waitFor(() -> player.getPlayState() == 4));
        return listen;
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
        // Turning pages times from the first page leaves the first chapter, and the second chapter
        // then loads from the server.
        for (int i = 0; i < pages; i++) {
            model.flippedToNextPage(false, 0);
        }
        // The model is not ready while the next chapter loads, so the test waits again before it
        // reads position 1, the second chapter counted from 0.
        assertTrue(waitFor(model::isDataReady));
        assertEquals(1, model.getChapterPosition());
        assertTrue(model.getChapter().getContent().length() > 0);
    }

    @Test
    public void anOnlineEpubReadFromTheStoreShowsItsDownloadThenItsFirstPage() throws Exception {
        // A device with its storage mounted and room on it, which the download SDK checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These calls register the external storage directory with sizes, so the download's
        // free-space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Account.loadConfig();
        // BookDetailActivity.start needs an activity to start from, so a plain Activity is built
        // for it.
        BookDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "1004", null);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, ReaderJobsTest.captured()).setup().get();
        assertTrue(waitFor(() -> "园丁手册".contentEquals(((TextView) detail.findViewById(R.id.name)).getText())));
        detail.findViewById(R.id.read_button).performClick();
        BookReadListenActivity reader = Robolectric.buildActivity(BookReadListenActivity.class, ReaderJobsTest.captured()).setup().get();
        // While the file downloads the page holds no page of the book, and a tap in its centre opens the menu.
        assertEquals(0, ((BookReadFragment) reader.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getReadModel().getPageCount());
        View page = reader.findViewById(R.id.book_view);
        ReaderJobsTest.tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.read_menu).getVisibility());
        assertTrue(waitFor(() -> "第一章 土".contentEquals(((TextView) reader.findViewById(R.id.chapter_name)).getText())));
        // What the page view drew on its canvas: the download page, then the first page's text.
        ShadowCanvas drawn = Shadow.extract(ReflectionHelpers.getField(page, "canvas1"));
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.append(drawn.getDrawnTextEvent(i).text);
        }
        assertTrue(texts.toString(), texts.toString().startsWith("正在下载:"));
        assertTrue(texts.toString(), texts.toString().contains("阳台上的花盆不大"));
    }

    @Test
    public void aChargedChapterLeadsToItsPurchaseAndIsReadAndListenedToOnceBought() throws Exception {
        // A signed-in account is needed for the purchase steps that follow.
        Account.connect();
        PlayerService service = bindPlayer();
        Book book = new Book();
        book.setBookId("1002");
        book.setName("海港旧事");
        book.setChargeMode("1");
        // The number 3 opens the book at its third chapter, "第三章 远航". That chapter is priced, so
        // the buy page is started without any tap.
        BookReadListenActivity.start(RuntimeEnvironment.getApplication(), book, 3, "from_book_detail", null);
        BookReadListenActivity reader = ReaderJobsTest.open(ReaderJobsTest.captured());
        final Intent[] buy = new Intent[1];
        // The buy intent is started asynchronously, so the test polls captured() and keeps the
        // first non-null intent in the array that the lambda can write to.
        assertTrue(waitFor(() -> (buy[0] = ReaderJobsTest.captured()) != null));
        assertEquals(BuyActivity.class.getName(), buy[0].getComponent().getClassName());
        BuyActivity screen = Robolectric.buildActivity(BuyActivity.class, buy[0]).setup().get();
        assertTrue(waitFor(() -> "10.0书币".equals(((TextView) screen.findViewById(R.id.price_text)).getText().toString())));
        // With no balance the buy button goes on to recharge, which stays unpaid.
        screen.findViewById(R.id.btn_buy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RechargeActivity2.class.getName(), ReaderJobsTest.captured().getComponent().getClassName());
        // Only a RESULT_OK from the buy page counts as bought, so a recharge that was never paid
        // leaves the reader waiting.
        assertTrue(Shadows.shadowOf(screen).getResultCode() != Activity.RESULT_OK);

        // The chapter keeps its pay page, with no text; the page's buy button leads to the purchase again.
        TextReadModel model = ReaderJobsTest.readModel(reader);
        assertEquals("第三章 远航", model.getChapter().getChapterInfo().getName());
        // The pay page holds no text, so the model reports 0 pages for the chapter.
        assertEquals(0, model.getPageCount());
        // The server credits this user with 30, which is enough for the price of 10.0.
        BackendServer.give(ModuleRegistry.getUserModule().getUserId(), 30, 0);
        View page = reader.findViewById(R.id.book_view);
        // The tap lands 42 dp below the centre, where the pay page's buy button sits, and it
        // starts the buy page again.
        ReaderJobsTest.tap(page, page.getWidth() / 2f, page.getHeight() / 2f + CommonUtils.dp2px(reader, 42));
        assertTrue(waitFor(() -> (buy[0] = ReaderJobsTest.captured()) != null));
        assertEquals(BuyActivity.class.getName(), buy[0].getComponent().getClassName());

        // With tokens given it is bought (it stays bought on the stand-in for this class's later tests, the
        // guest being the same): the same page shows its text and asks nothing more, and listening goes on into it.
        BuyActivity paid = Robolectric.buildActivity(BuyActivity.class, buy[0]).setup().get();
        assertTrue(waitFor(() -> "余额：30.0".equals(((TextView) paid.findViewById(R.id.balance_text)).getText().toString())));
        paid.findViewById(R.id.btn_buy).performClick();
        assertTrue(waitFor(() -> Shadows.shadowOf(paid).getResultCode() == Activity.RESULT_OK));
        // The result is handed back to the reader by hand, as the shadow activity receives it. The
        // reader then reloads the chapter with its text.
        Shadows.shadowOf(reader).receiveResult(buy[0], Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> model.getPageCount() > 0));
        assertTrue(model.getChapter().getContent().startsWith("我终于也上了船"));
        // The balance that remains is 30 − 10 = 20.
        assertEquals(20, ((TextChapter) model.getChapter()).balance);
        assertEquals(null, ReaderJobsTest.captured());
        // Listening starts at chapter 2 with offset 0. The next button then reaches chapter 3,
        // which was bought above, so no buy page is started.
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), book, 2, 0, "from_book_detail", null);
        ActivityController<BookReadListenActivity> listening = Robolectric.buildActivity(BookReadListenActivity.class, ReaderJobsTest.captured()).setup();
        BookReadListenActivity listen = listening.get();
        assertTrue(waitFor(() -> service.getPlayingChapter() != null && service.getPlayState() == 4));
        listen.findViewById(R.id.listen_next).performClick();
        assertTrue(waitFor(() -> "3".equals(service.getPlayingChapter().getChapterInfo().getChapterIndex()) && service.getPlayState() == 4));
        assertEquals(null, ReaderJobsTest.captured());

        // A charged chapter reached while listening (chapter 2 of 1005) is bought on the buy page that listening
        // opens, and listening goes on into it.
        Book lamp = new Book();
        lamp.setBookId("1005");
        lamp.setName("灯塔手记");
        lamp.setChargeMode("1");
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), lamp, 1, 0, "from_book_detail", null);
        // The intent goes to the listening activity that is already open, so its book changes
        // without a new activity being built.
        listening.newIntent(ReaderJobsTest.captured()); // the one listening page (singleTask) takes the book
        assertTrue(waitFor(() -> service.getCurrentBook() != null && "1005".equals(service.getCurrentBook().getBookId()) && service.getPlayState() == 4));
        listen.findViewById(R.id.listen_next).performClick();
        assertTrue(waitFor(() -> (buy[0] = ReaderJobsTest.captured()) != null));
        BuyActivity heard = Robolectric.buildActivity(BuyActivity.class, buy[0]).setup().get();
        // The balance shows the 20 left after the first purchase.
        assertTrue(waitFor(() -> "余额：20.0".equals(((TextView) heard.findViewById(R.id.balance_text)).getText().toString())));
        heard.findViewById(R.id.btn_buy).performClick();
        assertTrue(waitFor(() -> Shadows.shadowOf(heard).getResultCode() == Activity.RESULT_OK));
        // The result goes to the listening page this time. The page then starts another intent,
        // which the test opens before it waits for chapter 2 to play.
        Shadows.shadowOf(listen).receiveResult(buy[0], Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> (buy[0] = ReaderJobsTest.captured()) != null));
        ReaderJobsTest.open(buy[0]);
        assertTrue(waitFor(() -> "2".equals(service.getPlayingChapter().getChapterInfo().getChapterIndex()) && service.getPlayState() == 4));
    }

    @Test
    public void readsAWebBookChapterFromItsPageUrlAndItsProgress() throws Exception {
        // BackendServer.start() returns the base URL that page paths are added to. This URL is the
        // web page of chapter 2.
        String url = BackendServer.start() + "pages/web/1001/2.html";
        // Getting the holder starts the module's loading. The web rules that parse the pages
        // arrive later, so the test waits for them.
        BookModuleHolder.getInstance();
        assertTrue(waitFor(() -> ConfigManager.getWebRules() != null));
        BookReadListenActivity.readWebBookFromCatalog(RuntimeEnvironment.getApplication(), new WebBook("web1001", "山间小记"), url, null);
        BookReadListenActivity reader = ReaderJobsTest.open(ReaderJobsTest.captured());
        final TextReadModel model = ReaderJobsTest.readModel(reader);
        assertTrue(waitFor(model::isDataReady));
        assertEquals("第二章 夏林", model.getChapter().getChapterInfo().getName());
        assertTrue(model.getChapter().getContent().contains("到了六月，林子密得透不进光。"));
        assertTrue(model.getPageCount() > 0);

        // From the shelf the book opens at the chapter page its progress keeps; from a web page, at the set it gives.
        assertEquals(url, reader.getBook().getProgress().getUrl());
        BookReadListenActivity.readBook(RuntimeEnvironment.getApplication(), reader.getBook(), "from_bookshelf", null);
        final TextReadModel shelf = ReaderJobsTest.readModel(ReaderJobsTest.open(ReaderJobsTest.captured()));
        assertTrue(waitFor(shelf::isDataReady));
        assertEquals("第二章 夏林", shelf.getChapter().getChapterInfo().getName());
        // Opening from the web hands over the chapter set that was already parsed, so the text
        // matches without a new fetch.
        BookReadListenActivity.enterReaderModeFromWeb(RuntimeEnvironment.getApplication(), (WebBook) reader.getBook(),
                (WebChapterSet) model.getChapter(), null);
        BookReadListenActivity setReader = ReaderJobsTest.open(ReaderJobsTest.captured());
        final TextReadModel set = ReaderJobsTest.readModel(setReader);
        assertTrue(waitFor(set::isDataReady));
        assertEquals(model.getChapter().getContent(), set.getChapter().getContent());

        // Turning past the last page reads the chapter at the next link, whose url the progress keeps.
        for (int i = 1; i < set.getPageCount(); i++) {
            set.flippedToNextPage(false, 0);
        }
        assertEquals(TextReadModel.FLIP_TYPE_NEED_DATA, set.getFlipTypeToNextPage(0));
        set.flippedToNextPage(false, 0);
        assertTrue(waitFor(() -> set.getChapter().getChapterInfo().getName().startsWith("第三章")));
        // The progress now keeps the URL of the chapter 3 page.
        assertEquals(url.replace("2.html", "3.html"), setReader.getBook().getProgress().getUrl());
    }

    @Test
    public void listensToAWebBookChapterAndGoesOnByItsNextLink() throws Exception {
        String base = BackendServer.start();
        BookModuleHolder.getInstance();
        assertTrue(waitFor(() -> ConfigManager.getWebRules() != null));
        final PlayerService service = bindPlayer();
        BookReadListenActivity.listenWebBookFromCatalog(RuntimeEnvironment.getApplication(), new WebBook("web1001", "山间小记"),
                base + "pages/web/1001/2.html", null);
        BookReadListenActivity listen = ReaderJobsTest.open(ReaderJobsTest.captured());
        assertTrue(waitFor(() -> service.getPlayState() == 4));
        final WebBookPlayItem item = (WebBookPlayItem) service.getPlayItem();
        assertEquals("第二章 夏林", item.getChapter().getChapterInfo().getName());

        // A seek while the next chapter loads drops the load: once it lands the player no longer shows it loading.
        listen.findViewById(R.id.listen_next).performClick();
        service.seekTo(50);
        assertTrue(waitFor(() -> service.getPlayState() == 4));

        listen.findViewById(R.id.listen_next).performClick();
        // The last chapter may be read to its end before a poll sees it playing: its url and text tell it.
        assertTrue(waitFor(() -> (base + "pages/web/1001/3.html").equals(item.getChapterUrl())));
        assertTrue(waitFor(() -> ((TextView) listen.findViewById(R.id.listen_chapter_text)).getText().toString().startsWith("第三章")));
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
        // This adds a bookmark on the opening page of chapter 0. The bookmark tab below lists it
        // as its only entry.
        fragment.onMenuBookmark();
        fragment.onMenuCatalog();
        TextCatalogAndBookmarkActivity_ catalog = Robolectric.buildActivity(TextCatalogAndBookmarkActivity_.class, ReaderJobsTest.captured()).setup().get();

        final ListView chapters = (ListView) catalog.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3));
        // Position 2 is the third row, and the model later reports chapter position 2, counted
        // from 0.
        chapters.performItemClick(null, 2, 2);
        final Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = ReaderJobsTest.captured()) != null));
        reader.newIntent(next[0]);
        assertTrue(waitFor(() -> model.getChapterPosition() == 2 && model.isDataReady()));

        catalog.findViewById(R.id.tab_bookmark).performClick();
        ShadowLooper.idleMainLooper();
        // The bookmark tab uses the same list id, so the list view is looked up again after the
        // switch.
        final ListView bookmarks = (ListView) catalog.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> bookmarks.getAdapter() != null && bookmarks.getAdapter().getCount() == 1));
        bookmarks.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> (next[0] = ReaderJobsTest.captured()) != null));
        reader.newIntent(next[0]);
        // Opening the bookmark takes the reader back to chapter 0, where the bookmark was added.
        assertTrue(waitFor(() -> model.getChapterPosition() == 0 && model.isDataReady()));
    }

    @Test
    public void listeningShowsItsNotificationObeysMediaButtonsAndTheSleepTimer() throws Exception {
        LocalBook book = ReaderJobsTest.writeBook();
        book.setProgress(BookProgressRepository.getInstance().getLocalProgress(book));
        final PlayerService service = bindPlayer();
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), book, "test", null);
        ReaderJobsTest.open(ReaderJobsTest.captured());
        assertTrue(waitFor(() -> service.getPlayState() == 4));

        // The player's notification names the book and chapter; its play/pause button pauses.
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Inflating the notification's RemoteViews into real views lets the test read the texts
        // and click the button.
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals(book.getName(), ((TextView) shown.findViewById(R.id.text_view_title)).getText().toString());
        assertEquals("第1章 开始", ((TextView) shown.findViewById(R.id.text_view_chapter)).getText().toString());
        // The queue of started services is cleared, so the next started service read below is the
        // one that the toggle button starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shown.findViewById(R.id.image_view_play_toggle).performClick();
        Intent toggle = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not deliver a started service's command on its own, so the toggle's
        // intent is passed to onStartCommand directly. The wait for state 5 follows.
        service.onStartCommand(toggle, 0, 1);
        assertTrue(waitFor(() -> service.getPlayState() == 5));

        // A headset's play/pause key resumes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertTrue(waitFor(() -> service.getPlayState() == 4));

        // Ten minutes of the sleep timer's ticks pause the playback.
        TimerManager.getInstance().selectDurationTen();
        // TimerTick is an inner class of the manager, so it is created through the singleton
        // instance.
        TimerManager.TimerTick tick = TimerManager.getInstance().new TimerTick();
        // With i running from 0 to 600 the tick runs 601 times, one more than 600. After that the
        // playback reaches state 5 and the timer reports off.
        for (int i = 0; i <= 600; i++) {
            tick.run();
        }
        assertTrue(waitFor(() -> service.getPlayState() == 5));
        assertTrue(TimerManager.getInstance().isOff());

        // A headset's next key goes on to the next chapter.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertTrue(waitFor(() -> "2".equals(service.getPlayingChapter().getChapterInfo().getChapterIndex())));
    }

    @Test
    public void theSpeedChosenOnTheListeningPageReachesTheEngine() throws Exception {
        // Debug logging makes the engine log its session parameters, which lastSession reads back.
        Logging.setDebugLogging(true);
        bindPlayer();
        BookReadListenActivity listen = listenToLocalBook().get();
        listen.findViewById(R.id.listen_speed).performClick();
        ShadowLooper.idleMainLooper();
        SpeedSettingFragment speed = (SpeedSettingFragment) listen.getSupportFragmentManager().findFragmentByTag("speed");
        SeekBar bar = (SeekBar) speed.getView().findViewById(R.id.seek_bar);
        // The finger goes down near the end of the slider and lifts there.
        float x = bar.getWidth() * 0.9f;
        // The finger goes down and up at one spot, 90% of the slider's width, so the value jumps
        // there without a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // The wait needs a session that carries a speed value and no longer carries speed=50.
        assertTrue(waitFor(() -> lastSession().contains("speed=") && !lastSession().contains("speed=50,")));
        Logging.setDebugLogging(false);
    }

    @Test
    public void anAnchorsOfflineEffectIsDownloadedAndSpeaksOnTheOfflineEngine() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Logging.setDebugLogging(true);
        // The config, as the splash loads it, names the common resource that an offline voice needs.
        Screens.loadConfig();
        // The book was listened to with 小峰 before, online.
        VirtualAnchor xiaofeng = new VirtualAnchor();
        xiaofeng.id = "2";
        VirtualAnchorIdentifierInfo online = new VirtualAnchorIdentifierInfo();
        online.voiceName = "xiaofeng";
        online.audioMode = VirtualAnchorIdentifierInfo.TTS_ONLINE;
        AnchorListenHandler.saveAnchorInfo(ReaderJobsTest.writeBook(), new VirtualResult(xiaofeng, online));
        bindPlayer();
        BookReadListenActivity listen = listenToLocalBook().get();
        assertEquals("小峰", player.getAnchor().virtualAnchor.name);
        listen.findViewById(R.id.listen_anchor_effect).performClick();
        ShadowLooper.idleMainLooper();
        View effects = ((AnchorEffectDialog) listen.getSupportFragmentManager().findFragmentByTag("anchor_effect")).getView();
        assertTrue(effects.findViewById(R.id.label_offline).isEnabled());
        // The dialog shows the size of the voice's offline pack as the server gives it.
        assertEquals("离线包大小：69B", ((TextView) effects.findViewById(R.id.package_size)).getText().toString());

        // The first tap downloads common.jet and the voice's pack, the next one chooses it.
        effects.findViewById(R.id.effect_offline).performClick();
        // The shared resource goes into the anchor directory with index 0 and the voice pack into
        // the one with index 2.
        final File common = new File(FileManager.getAnchorDir(0), "common.jet"), jet = new File(FileManager.getAnchorDir(2), "xiaofeng.jet");
        assertTrue(waitFor(() -> common.exists() && jet.exists() && effects.findViewById(R.id.checkbox_offline).isShown()));
        effects.findViewById(R.id.effect_offline).performClick();
        assertTrue(waitFor(() -> lastSession().contains("engine_type=purextts")));
        // Each resource is listed as fo|path|0|length, and the entries are joined by ';',
        // common.jet first and then the voice pack.
        assertTrue(lastSession().contains("tts_res_path=fo|" + common.getPath() + "|0|" + common.length() + ";fo|" + jet.getPath() + "|0|" + jet.length()));
        Logging.setDebugLogging(false);
    }

    /** The parameters of the engine's last synthesis session, from its debug log. */
    static String lastSession() {
        // Stays "" until a session has begun, so the contains checks fail and waitFor keeps
        // polling.
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every matching log line replaces the previous one, so the last session begun wins.
            if (item.msg != null && item.msg.startsWith("QTTSSessionBegin params=")) {
                last = item.msg;
            }
        }
        return last;
    }

    @Test
    public void aChapterTappedInTheListeningCatalogPlays() throws Exception {
        PlayerService service = bindPlayer();
        ActivityController<BookReadListenActivity> listen = listenToLocalBook();
        listen.get().findViewById(R.id.listen_catalog).performClick();
        AudioCatalogActivity_ catalog = Robolectric.buildActivity(AudioCatalogActivity_.class, ReaderJobsTest.captured()).setup().get();
        final ListView chapters = (ListView) catalog.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3));
        // Position 2 is the third row, and the playing chapter's index becomes "3".
        chapters.performItemClick(null, 2, 2);
        listen.newIntent(ReaderJobsTest.captured());
        assertTrue(waitFor(() -> "3".equals(service.getPlayingChapter().getChapterInfo().getChapterIndex()) && service.getPlayState() == 4));
    }

    @Test
    public void anotherBookChosenWhileOnePlaysIsPlayed() throws Exception {
        PlayerService service = bindPlayer();
        ActivityController<BookReadListenActivity> listen = listenToLocalBook();
        Book online = new Book();
        online.setBookId("1001");
        online.setName("山间小记");
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), online, "from_book_detail", null);
        // The open listening page takes the new book through newIntent, and the service then plays
        // the online book 1001.
        listen.newIntent(ReaderJobsTest.captured());
        assertTrue(waitFor(() -> "1001".equals(service.getCurrentBook().getBookId()) && service.getPlayState() == 4));
    }

    @Test
    public void aChargedChapterReachedWhileListeningOpensTheBuyPanelUnpaid() throws Exception {
        Account.connect();
        PlayerService service = bindPlayer();
        Book book = new Book();
        book.setBookId("1002");
        book.setName("海港旧事");
        // From chapter 2, which is free, on to chapter 3, which is priced.
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), book, 2, 0, "from_book_detail", null);
        BookReadListenActivity listen = ReaderJobsTest.open(ReaderJobsTest.captured());
        // Chapter 2 plays before the next button is pressed, so that its start does not follow the press.
        assertTrue(waitFor(() -> service.getPlayingChapter() != null && service.getPlayState() == 4));
        listen.findViewById(R.id.listen_next).performClick();
        final Intent[] buy = new Intent[1];
        assertTrue(waitFor(() -> (buy[0] = ReaderJobsTest.captured()) != null));
        assertEquals(BuyActivity.class.getName(), buy[0].getComponent().getClassName());
        // The buy intent's chapter info names chapter 3.
        assertEquals("3", ((BuyChapterInfo) buy[0].getSerializableExtra("buy.chapter.info")).mTextChapter.getChapterIndex());
        // Nothing is paid: the priced chapter is not played.
        assertEquals("2", service.getPlayingChapter().getChapterInfo().getChapterIndex());
        assertFalse(service.isPlaying());
    }
}
