/*
 * Covers the pickers and side pages that the reading menu and the listening page open, and the
 * background music that follows the listening. The tests run under BackendTestApp with data from
 * the backend that BackendServer serves, and this class sets no RxJava scheduler hooks. Work
 * therefore finishes on its own threads, and each check polls through ReaderMoreJobsTest.waitFor,
 * which drains the main looper between sleeps. The book, the activity launch and the intent
 * capture come from the static helpers in ReaderJobsTest. Each listening case creates a
 * PlayerService and registers its binder, so that the app's player binds to that instance before a
 * book is opened.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.debug.ui.DebugActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorEffectDialog;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorSelectDialog;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;
import com.alnedex.hmreader.app.biz.book.backaudio.ui.BackAudioSquareFragment;
import com.alnedex.hmreader.app.biz.book.catalog.ui.AudioCatalogActivity_;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.ErrorCorrectionActivity_;
import com.alnedex.hmreader.app.biz.book.reading.ui.FontPickerFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.TextReadModel;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookProgressRepository;
import com.alnedex.hmreader.app.biz.user.vip.ui.MineVipActivity;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.storage.FileManager;
import com.iflytek.lab.bean.Range;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static com.alnedex.hmreader.app.biz.book.reading.ReaderMoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The choosers that the reading menu and the listening page open: fonts, anchors and their effect,
 * background music, the listening catalog; the error report and the VIP page that the reading menu opens;
 * the chosen background music, which plays with the listening and pauses with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ReaderMenuJobsTest {

    /**
     * Scans the fragments added to the manager and returns the first one of the given type, or
     * null when there is none. The tests use it for dialogs whose tag they do not look up.
     */
    static <T> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void readingMenuAndListeningPageOpenTheirChoosers() throws Exception {
        LocalBook book = ReaderJobsTest.writeBook();
        BookReadListenActivity.readBookFromLocalSdcard(RuntimeEnvironment.getApplication(), book, null);
        final BookReadListenActivity reader = ReaderJobsTest.open(ReaderJobsTest.captured());
        reader.findViewById(R.id.btn_change_font).performClick();
        ShadowLooper.idleMainLooper();
        final FontPickerFragment font = shown(reader.getSupportFragmentManager(), FontPickerFragment.class);
        // The system font and the fonts that the server offers.
        assertTrue(waitFor(() -> ((ListView) font.getView().findViewById(android.R.id.list)).getAdapter() != null));
        // More than one row means at least one server font is listed next to the system font.
        assertTrue(((ListView) font.getView().findViewById(android.R.id.list)).getAdapter().getCount() > 1);

        book.setProgress(BookProgressRepository.getInstance().getLocalProgress(book));
        // These lines bind the player in the same way as the listening test in ReaderJobsTest.
        final PlayerService service = Robolectric.setupService(PlayerService.getServiceClass());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.getServiceClass()), service.onBind(null));
        HMApp.getPlayer();
        ShadowLooper.idleMainLooper();
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), book, "test", null);
        final BookReadListenActivity listen = ReaderJobsTest.open(ReaderJobsTest.captured());
        // Play state 4 is the state that each listening test here waits for before it goes on.
        assertTrue(waitFor(() -> service.getPlayState() == 4));
        // The chapter that the player reads fills the text box.
        assertTrue(waitFor(() -> ((TextView) listen.findViewById(R.id.listen_chapter_text)).getText().toString().startsWith("第1章 开始\n")));
        // A sentence that the engine reads (its range counts in the title line and the text) is marked there.
        service.pause();
        ShadowLooper.idleMainLooper();
        // Trace of the range: the title line "第1章 开始" plus its newline is 7 characters, and
        // paragraph 0 plus its newline is 21. Paragraph 1 therefore starts at 28, and its 20
        // characters end at 48.
        service.onPlayerTextSentence(2, new Range(28, 48), 28, false);
        ShadowLooper.idleMainLooper();
        Spanned marked = (Spanned) ((TextView) listen.findViewById(R.id.listen_chapter_text)).getText();
        // The check takes the first BackgroundColorSpan in the text as the mark.
        BackgroundColorSpan mark = marked.getSpans(0, marked.length(), BackgroundColorSpan.class)[0];
        assertEquals("这是正文的第1段，用来排出很多页的正文。", marked.subSequence(marked.getSpanStart(mark), marked.getSpanEnd(mark)).toString());

        FragmentManager manager = listen.getSupportFragmentManager();
        listen.findViewById(R.id.listen_anchor).performClick();
        // The looper's clock moves forward one second, so posts delayed within that time also run
        // before the dialog is looked for.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shown(manager, AnchorSelectDialog.class) != null);
        listen.findViewById(R.id.listen_anchor_effect).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(manager, AnchorEffectDialog.class) != null);
        listen.findViewById(R.id.listen_back_audio).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(manager, BackAudioSquareFragment.class) != null);

        // The listening catalog lists the chapters; a tap listens from the one tapped.
        listen.findViewById(R.id.listen_catalog).performClick();
        Intent open = ReaderJobsTest.captured();
        assertEquals(AudioCatalogActivity_.class.getName(), open.getComponent().getClassName());
        AudioCatalogActivity_ catalog = Robolectric.buildActivity(AudioCatalogActivity_.class, open).setup().get();
        final ListView chapters = (ListView) catalog.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3));
        // Position 2 is the third row, and the intent it starts carries chapter.index 3.
        chapters.performItemClick(null, 2, 2);
        Intent next = ReaderJobsTest.captured();
        assertEquals(BookReadListenActivity.MODE_LISTEN, next.getIntExtra("read.mode", 0));
        assertEquals(3, next.getIntExtra("chapter.index", 0));
    }

    @Test
    public void readingMenuReportsAnErrorInTheChapterOnScreenAndOpensVip() throws Exception {
        Book book = new Book();
        book.setBookId("1001");
        book.setName("山间小记");
        // An online book is opened by id, so its chapters come from the server.
        BookReadListenActivity.readBook(RuntimeEnvironment.getApplication(), book, "from_book_detail", null);
        BookReadListenActivity reader = ReaderJobsTest.open(ReaderJobsTest.captured());
        TextReadModel model = ReaderJobsTest.readModel(reader);
        assertTrue(waitFor(model::isDataReady));
        // Each chapter is one page: the next page is the second chapter.
        assertTrue(waitFor(() -> model.getFlipTypeToNextPage(0) == TextReadModel.FLIP_TYPE_YES));
        model.flippedToNextPage(false, 0);
        reader.findViewById(R.id.submit_error).performClick();
        Intent report = ReaderJobsTest.captured();
        assertEquals(ErrorCorrectionActivity_.class.getName(), report.getComponent().getClassName());
        assertEquals("1001", report.getStringExtra("contentId"));
        assertEquals("2", report.getStringExtra("chapterId"));
        assertEquals("第二章 夏林", report.getStringExtra("chapterName"));
        // The default of -1 makes a missing errorLocation extra fail the check, since any real
        // offset differs from it.
        assertEquals(model.getCurrentOffset(), report.getIntExtra("errorLocation", -1));

        reader.findViewById(R.id.btn_vip).performClick();
        assertEquals(MineVipActivity.class.getName(), ReaderJobsTest.captured().getComponent().getClassName());
    }

    @Test
    public void chosenMusicPlaysWithTheListeningAndPausesWithIt() throws Exception {
        // The music streams once from the server and then loops from the kept file on a MediaPlayer.
        final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every data source reports a duration of 1000 and no preparation delay, so the shadow
        // MediaPlayer can prepare whatever URL or file it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each MediaPlayer the app creates is recorded in order, and the checks below look at the
        // first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        LocalBook book = ReaderJobsTest.writeBook();
        final PlayerService service = Robolectric.setupService(PlayerService.getServiceClass());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.getServiceClass()), service.onBind(null));
        HMApp.getPlayer();
        // The picker is a dialog fragment and needs a host activity. Any HMBaseActivity does, so a
        // DebugActivity is used.
        HMBaseActivity host = Robolectric.buildActivity(DebugActivity.class).setup().get();
        final BackAudioSquareFragment square = BackAudioSquareFragment.newInstance(0, book);
        square.show(host.getSupportFragmentManager(), "back_audio");
        assertTrue(waitFor(() -> HMApp.getPlayer() != null && square.getView() != null
                && ((ListView) square.getView().findViewById(R.id.list_back_audio)).getAdapter() != null));
        ListView list = (ListView) square.getView().findViewById(R.id.list_back_audio);
        // A click on the first row chooses that music for this book.
        list.performItemClick(list.getChildAt(0), 0, 0);

        book.setProgress(BookProgressRepository.getInstance().getLocalProgress(book));
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), book, "test", null);
        ReaderJobsTest.open(ReaderJobsTest.captured());
        // The kept file's path comes from the music's server URL through FileManager. The wait
        // below needs the file on disk and the first player running.
        final File kept = new File(FileManager.getBackAudioPath(BackendServer.start() + "files/backaudio/1.mp3"));
        assertTrue(waitFor(() -> service.getPlayState() == 4 && kept.exists() && !players.isEmpty() && players.get(0).isPlaying()));
        service.pause();
        ShadowLooper.idleMainLooper();
        // Pausing the speech also pauses the music player.
        assertFalse(players.get(0).isPlaying());

        // Another book, whose music was turned off, is listened to without the music of the first.
        File other = new File(book.getPath().replace("书.txt", "另一本.txt"));
        Files.copy(new File(book.getPath()).toPath(), other.toPath());
        final LocalBook quiet = new LocalBook(other.getPath(), null);
        BackAudioPreference.getInstance().setCloseStatus(quiet.getBookId(), true);
        quiet.setProgress(BookProgressRepository.getInstance().getLocalProgress(quiet));
        BookReadListenActivity.listenBook(RuntimeEnvironment.getApplication(), quiet, "test", null);
        ReaderJobsTest.open(ReaderJobsTest.captured());
        assertTrue(waitFor(() -> service.getPlayState() == 4 && quiet.getBookId().equals(service.getPlayItem().getBook().getBookId())));
        // With music turned off for this book, the service holds no music URL even though the
        // first book had one.
        assertNull(service.getBackAudioUrl());
        service.pause();
        ShadowLooper.idleMainLooper();
    }
}
