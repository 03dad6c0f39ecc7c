/*
 * Robolectric tests that listen to EPUB books through BookReadListenActivity and a PlayerService
 * bound by a ReaderMoreJobsTest instance, which also ends the player after each test. writeEpub
 * builds a three-chapter book from CHAPTERS, so the checks on text can compare the shown chapter
 * with known strings. Each test drives the UI with clicks and taps, takes started intents from
 * ReaderJobsTest.captured() to build the next page, and polls with waitFor until the play state,
 * the spine index and the sentence marked by marked() agree. The tests cover pause, resume, the
 * next chapter and the stat counts; a chapter chosen in the audio catalog and the return to
 * reading; and an online book whose file is fetched before it plays.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.catalog.ui.AudioCatalogActivity_;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.reading.service.BaseEPubTextPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.OnlineBookPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookLoader;
import com.alnedex.hmreader.app.biz.user.Account;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.storage.FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.alnedex.hmreader.app.biz.book.reading.ReaderMoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Listening to EPUB books: a local one from its reading page, and the online one of the store. A
 * class of its own, so a process of its own beside the other listening tests: they all speak through
 * the one synthesizer thread of the process. The player is bound and ended as theirs is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class EpubListenJobsTest {

    /**
     * Each row is one chapter: index 0 is its heading and the rest are its sentences, one
     * paragraph each; the checks on text and on three catalog rows depend on these exact strings.
     */
    static final String[][] CHAPTERS = {
            {"第一章 听雨", "檐下的雨滴落进青瓷缸里。", "老猫蜷在门槛上打着盹。", "祖母把晒好的被子收回屋。", "巷口的灯笼被风吹得直晃。",
                    "卖花的姑娘躲进了茶铺。", "屋顶的瓦片叮叮当当地响。", "书桌上的墨还没有干透。", "窗外的芭蕉叶绿得发亮。"},
            {"第二章 看山", "清晨的雾慢慢散开了。", "远山像一幅淡墨的画。", "挑夫沿着石阶往上走。", "山腰的寺庙敲起了晨钟。",
                    "松鼠抱着松果跳过树梢。", "溪水在乱石间哗哗流淌。", "樵夫坐在岩石上歇脚。", "山顶的云朵像棉花一样。"},
            {"第三章 归舟", "夕阳把江面染成了金色。", "渔人收起了湿漉漉的网。", "船桨划开一道道波纹。", "岸边的芦苇沙沙作响。",
                    "白鹭从船头轻轻飞起。", "码头的灯火一盏盏亮起。", "船家的孩子在舱里读书。", "晚风送来了饭菜的香气。"}};

    /**
     * Used only for bindPlayer and tearDown, so these tests bind and end the player the same way
     * as the other listening tests.
     */
    private final ReaderMoreJobsTest listening = new ReaderMoreJobsTest();

    @After
    public void tearDown() {
        // Runs after every test, so a player bound in one test doesn't carry over into the next.
        listening.tearDown();
    }

    /** A local EPUB of three chapters, each a heading and a paragraph per sentence, as a reader imports it. */
    static LocalBook writeEpub() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "听雨集.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // Manifest items, spine refs and nav points collect over the loop and are written into
        // content.opf and toc.ncx after it.
        String items = "", spine = "", nav = "";
        // c runs from 1 to 3 and gives ids c1 to c3, files c1.xhtml to c3.xhtml and the playOrder,
        // while the chapter text is CHAPTERS[c - 1].
        for (int c = 1; c <= CHAPTERS.length; c++) {
            String[] chapter = CHAPTERS[c - 1];
            items += "<item id=\"c" + c + "\" href=\"c" + c + ".xhtml\" media-type=\"application/xhtml+xml\"/>";
            spine += "<itemref idref=\"c" + c + "\"/>";
            // The nav label is the chapter heading, which the catalog lists.
            nav += "<navPoint id=\"n" + c + "\" playOrder=\"" + c + "\"><navLabel><text>" + chapter[0] + "</text></navLabel><content src=\"c" + c + ".xhtml\"/></navPoint>";
            String body = "<h1>" + chapter[0] + "</h1>";
            // From 1, since index 0 is the heading already put in h1; chapter one gives an h1 and
            // 8 paragraphs.
            for (int i = 1; i < chapter.length; i++) {
                body += "<p>" + chapter[i] + "</p>";
            }
            put(zip, "OEBPS/c" + c + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + chapter[0] + "</title></head><body>" + body + "</body></html>");
        }
        put(zip, "mimetype", "application/epub+zip");
        // The container points the reader at OEBPS/content.opf, the package that holds the
        // manifest and the spine.
        put(zip, "META-INF/container.xml", "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The spine order c1, c2, c3 is the reading order, and the spine's toc attribute names the
        // ncx manifest item.
        put(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>听雨集</dc:title></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + items
                + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
        put(zip, "OEBPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>" + nav + "</navMap></ncx>");
        // Closing writes out the zip so the reader can open the file.
        zip.close();
        return new LocalBook(file.getPath(), null);
    }

    static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        // UTF-8, so the Chinese text and titles keep their bytes in the archive.
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /** Where the listening page marks the spoken sentence in the chapter text it shows, or -1. */
    static int marked(TextView text) {
        // Plain text has no spans, so nothing can be marked.
        if (!(text.getText() instanceof Spanned)) {
            return -1;
        }
        Spanned shown = (Spanned) text.getText();
        BackgroundColorSpan[] marks = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        // The start of the first background span is taken as the character offset of the sentence
        // being spoken.
        return marks.length == 0 ? -1 : shown.getSpanStart(marks[0]);
    }

    static int spine(PlayerService service) {
        // The cast throws unless the play item is an EPUB text item, so this is called only while
        // a local EPUB plays.
        return ((BaseEPubTextPlayItem) service.getPlayItem()).getSpineIndex();
    }

    /** Opens the local EPUB from the shelf and listens with its reading page's listen control, until a sentence is marked. */
    ActivityController<BookReadListenActivity> listenToEpub(PlayerService service) throws Exception {
        // The page is opened by its own intent, which is then taken from ReaderJobsTest.captured()
        // and built into the activity.
        BookReadListenActivity.readBookFromLocalSdcard(RuntimeEnvironment.getApplication(), writeEpub(), null);
        ActivityController<BookReadListenActivity> reader = Robolectric.buildActivity(BookReadListenActivity.class, ReaderJobsTest.captured()).setup();
        BookReadFragment page = (BookReadFragment) reader.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Reading must have its data ready before the tap and the listen click.
        assertTrue(waitFor(() -> page.getReadModel().isDataReady()));
        View view = reader.get().findViewById(R.id.book_view);
        ReaderJobsTest.tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        reader.get().findViewById(R.id.btn_listen).performClick();
        assertTrue(waitFor(() -> service.getPlayState() == 4 && marked(reader.get().findViewById(R.id.listen_chapter_text)) >= 0));
        return reader;
    }

    @Test
    public void theListenControlOfALocalEpubPlaysItsChapterPausesResumesAndGoesOn() throws Exception {
        PlayerService service = listening.bindPlayer();
        BookReadListenActivity listen = listenToEpub(service).get();
        TextView text = listen.findViewById(R.id.listen_chapter_text);
        // The text shows the heading and then the sentences, joined by newlines, of chapter one
        // only.
        assertTrue(text.getText().toString().startsWith("第一章 听雨\n檐下的雨滴落进青瓷缸里。\n老猫"));
        assertFalse(text.getText().toString().contains("第二章"));
        int first = marked(text);
        // Marking moves forward past the first marked sentence.
        assertTrue(waitFor(() -> marked(text) > first));

        listen.findViewById(R.id.listen_play).performClick();
        // The same control pauses, giving state 5.
        assertTrue(waitFor(() -> service.getPlayState() == 5));
        int paused = marked(text);
        listen.findViewById(R.id.listen_play).performClick();
        // The second click resumes, giving state 4 with a marked sentence other than the one held
        // at the pause.
        assertTrue(waitFor(() -> service.getPlayState() == 4 && marked(text) >= 0 && marked(text) != paused));

        // The next chapter plays: its first sentence is marked once the player has taken up its text.
        listen.findViewById(R.id.listen_next).performClick();
        // Index 1 of the spine is the second chapter.
        assertTrue(waitFor(() -> spine(service) == 1 && text.getText().toString().startsWith("第二章 看山\n清晨的雾") && marked(text) >= 0));

        // Once the player stops, every listen begun (FT07001) has its stop-playing statistic (FT07007).
        service.stopPlayback();
        // Polled, since the stop statistic can be logged after stopPlayback returns.
        assertTrue(waitFor(() -> stats("FT07007") == stats("FT07001")));
    }

    /** How many times the statistic has been logged. */
    static long stats(String event) {
        // Counts the log lines under tag STAT whose message is exactly the event code.
        return ShadowLog.getLogsForTag("STAT").stream().filter(item -> event.equals(item.msg)).count();
    }

    @Test
    public void aChapterTappedInTheListeningCatalogPlaysAndReadingGoesBackToIt() throws Exception {
        PlayerService service = listening.bindPlayer();
        ActivityController<BookReadListenActivity> listen = listenToEpub(service);
        // Waits until the mark is past offset 20 in chapter one, so the jump has an offset it must
        // not carry over.
        assertTrue(waitFor(() -> marked(listen.get().findViewById(R.id.listen_chapter_text)) > 20));
        listen.get().findViewById(R.id.listen_catalog).performClick();
        AudioCatalogActivity_ catalog = Robolectric.buildActivity(AudioCatalogActivity_.class, ReaderJobsTest.captured()).setup().get();
        final ListView chapters = (ListView) catalog.findViewById(android.R.id.list);
        // Three rows, one per nav point.
        assertTrue(waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3));
        // Chapter 3 is spoken from its start, wherever chapter 1 had come to.
        final int[] firstSpoken = {-1};
        // Records sentence.start2 of the first progress broadcast for spine 2 only, and stays at
        // -1 until one comes.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("spine.index", -1) == 2 && firstSpoken[0] < 0) {
                    firstSpoken[0] = intent.getIntExtra("sentence.start2", -1);
                }
            }
        }, new IntentFilter("action.progress.sentence"));
        // Position 2 is the third chapter, counting from zero.
        chapters.performItemClick(null, 2, 2);
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the captured intent once it is non-null.
        assertTrue(waitFor(() -> (next[0] = ReaderJobsTest.captured()) != null));
        // The intent goes to the listening page that is already open, as a new intent, and not to
        // a new page.
        listen.newIntent(next[0]);
        assertTrue(waitFor(() -> spine(service) == 2 && service.getPlayState() == 4 && marked(listen.get().findViewById(R.id.listen_chapter_text)) >= 0
                && ((TextView) listen.get().findViewById(R.id.listen_chapter_text)).getText().toString().startsWith("第三章 归舟\n夕阳")));
        // The first spoken start lies inside the heading 第三章 归舟, which is 6 characters long, so
        // chapter three was spoken from its start.
        assertTrue(firstSpoken[0] >= 0 && firstSpoken[0] < "第三章 归舟".length());

        // 看书 opens the reading page at the chapter and the page listened to.
        int offset = listen.get().getBook().getProgress().getLastReadChapterOffset();
        listen.get().findViewById(R.id.listen_read).performClick();
        ShadowLooper.idleMainLooper();
        BookLoader model = (BookLoader) ((BookReadFragment) listen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getReadModel();
        assertTrue(waitFor(() -> model.isDataReady() && model.getPageCount() > 0));
        // Chapter position 2 is the third chapter.
        assertEquals(2, model.getChapterPosition());
        // Reading opens at or before the offset that was listened to.
        assertTrue(model.getCurrentOffset() <= offset);
    }

    @Test
    public void anOnlineEpubIsListenedToOnceItsFileIsFetched() throws Exception {
        // A device with its storage mounted and room on it, which the download SDK checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Account.loadConfig();
        PlayerService service = listening.bindPlayer();
        // start needs a host activity, so a plain Activity is built; the detail page is then built
        // from the captured intent.
        BookDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "1004", null);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, ReaderJobsTest.captured()).setup().get();
        // The title comes from the server's detail for book 1004.
        assertTrue(waitFor(() -> "园丁手册".contentEquals(((TextView) detail.findViewById(R.id.name)).getText())));
        // No EPUB for 1004 is stored yet, so listening has to fetch it.
        assertFalse(FileManager.findEpubFile("1004").exists());
        detail.findViewById(R.id.listen_button).performClick();
        BookReadListenActivity listen = ReaderJobsTest.open(ReaderJobsTest.captured());
        TextView text = listen.findViewById(R.id.listen_chapter_text);
        assertTrue(waitFor(() -> service.getPlayItem() instanceof OnlineBookPlayItem && service.getPlayState() == 4
                && text.getText().toString().startsWith("第一章 土\n阳台上的花盆不大") && marked(text) >= 0));
        // After playback starts, the fetched file is stored for the book.
        assertTrue(FileManager.getEpubFile(true, "1004").exists());
    }
}
