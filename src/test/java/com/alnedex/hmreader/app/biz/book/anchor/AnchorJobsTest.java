/*
 * Robolectric tests of choosing and using a voice anchor. The first test works on
 * AnchorPreferences alone; the others run under BackendTestApp and reach the server, the player
 * service, pages, dialogs and MediaPlayer. Calls that finish on the main thread are awaited by
 * idling the main looper in a loop or through Account.waitFor. Two tests change process-wide
 * state: one swaps ConfigCache and restores it in a finally, the other deletes a downloaded voice
 * file to make a second download happen. The helper downloadConfirmed starts a download, confirms
 * its dialog and waits for one outcome.
 */
package com.alnedex.hmreader.app.biz.book.anchor;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.action.AnchorListenHandler;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloadFactory;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloadListener;
import com.alnedex.hmreader.app.biz.book.anchor.download.AnchorDownloader;
import com.alnedex.hmreader.app.biz.book.anchor.download.CommonJetDownloadListener;
import com.alnedex.hmreader.app.biz.book.anchor.download.CommonJetDownloader;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.BookAnchorPresenter;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.store.ui.RecommendListenBookActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.cache.ConfigCache;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.user.Account;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.storage.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Choosing an anchor for a book: a valid choice is kept per book and globally; clearing the book's
 * state forgets it for that book only; listening to the book again takes the chosen anchor from the
 * server's anchor list; the anchor that the my-voice banner offers is previewed and paused by its play
 * button.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorJobsTest {

    @Test
    public void chosenAnchorIsRememberedPerBook() {
        Book book = new Book();
        book.setBookId("2001");
        VirtualAnchor anchor = new VirtualAnchor();
        anchor.id = "77";
        anchor.name = "小燕";
        VirtualAnchorIdentifierInfo info = new VirtualAnchorIdentifierInfo();
        info.voiceName = "xiaoyan";
        info.audioMode = VirtualAnchorIdentifierInfo.TTS_ONLINE;
        VirtualResult result = new VirtualResult(anchor, info);
        // Precondition: no anchor is stored for book 2001 before the save.
        assertFalse(VirtualAnchorHelper.hasBookAnchor(book));

        AnchorListenHandler.saveAnchorInfo(book, result);
        assertTrue(VirtualAnchorHelper.hasBookAnchor(book));
        assertEquals("77", AnchorPreferences.getInstance().getLastUsedAnchorIdForBook(book));
        // The audio mode is stored by anchor, not by book.
        assertEquals(VirtualAnchorIdentifierInfo.TTS_ONLINE, AnchorPreferences.getInstance().getAnchorAudioMode(anchor));

        AnchorPreferences.getInstance().clearBookAnchorState(book);
        assertFalse(VirtualAnchorHelper.hasBookAnchor(book));
        // Clearing is per book: the global last-used id, 77, survives it.
        assertEquals("77", AnchorPreferences.getInstance().getLastUsedAnchorId());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void listeningAgainRestoresTheChosenAnchorFromTheServerList() throws Exception {
        Book book = new Book();
        book.setBookId("1002");
        VirtualAnchor chosen = new VirtualAnchor();
        chosen.id = "2";
        VirtualAnchorIdentifierInfo info = new VirtualAnchorIdentifierInfo();
        info.voiceName = "xiaofeng";
        info.audioMode = VirtualAnchorIdentifierInfo.TTS_ONLINE;
        // The saved anchor has only an id and no name, so the name checked at the end is expected
        // to come from the anchor list that loadLastAnchor fetches.
        AnchorListenHandler.saveAnchorInfo(book, new VirtualResult(chosen, info));

        // One slot written by whichever callback fires, either a result or the exception; an
        // array, so the anonymous class can write to it.
        final Object[] got = new Object[1];
        BookAnchorPresenter presenter = new BookAnchorPresenter();
        // The downloader and the callback are set before loadLastAnchor, because the outcome is
        // reported only through the callback.
        presenter.setDownloader(AnchorDownloadFactory.createSilentDownloader());
        presenter.setCallback(new BookAnchorPresenter.ResultCallback() {
            @Override
            public void onResult(VirtualResult result) {
                got[0] = result;
            }

            @Override
            public void onResultDownloaded(VirtualResult result, boolean builtIn) {
                got[0] = result;
            }

            @Override
            public void onError(Exception e) {
                got[0] = e;
            }
        });
        presenter.loadLastAnchor(book);
        // Up to 500 rounds of 20 ms, about 10 s, each one draining the main looper so that posted
        // callbacks run; the loop stops at the first stored value.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The message shows what was stored, such as the exception if onError fired.
        assertTrue(String.valueOf(got[0]), got[0] instanceof VirtualResult);
        assertEquals("小峰", ((VirtualResult) got[0]).virtualAnchor.name);
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void choosingAnAnchorWithNoBookOffersBooksToListenWithIt() {
        // The service's binder is registered with the shadow application, so a bindService for
        // PlayerService gets it; the looper is idled afterwards so a connection posted to the main
        // thread gets delivered.
        PlayerService service = Robolectric.setupService(PlayerService.getServiceClass());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.getServiceClass()), service.onBind(null));
        HMApp.getPlayer();
        ShadowLooper.idleMainLooper();
        HMBaseActivity page = Robolectric.buildActivity(HMBaseActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("from", "anchor_tab");
        VirtualAnchor anchor = new VirtualAnchor();
        anchor.id = "2";
        VirtualAnchorIdentifierInfo info = new VirtualAnchorIdentifierInfo();
        info.voiceName = "xiaofeng";
        // The extras carry only the from key and no book.
        new AnchorListenHandler(page, extras).onVirtualResultSelected(new VirtualResult(anchor, info));
        // The handler must start RecommendListenBookActivity and pass the from value on unchanged.
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(RecommendListenBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("anchor_tab", next.getStringExtra("from"));
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void anAnchorOnTheMyVoiceBannerIsPreviewedAndPausedByItsPlayButton() throws Exception {
        Account.loadConfig();
        // The anchor's sample, which the stand-in serves under its file url, plays on a MediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BackendServer.start() + "files/anchor/2.mp3"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A list that is safe across threads, since players created during the page's work are
        // added while waitFor reads it.
        final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Records every MediaPlayer created, so the first one can be checked for playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        final MyVoiceListActivity page = Robolectric.buildActivity(MyVoiceListActivity.class).setup().get();
        // The button is clicked only once it exists and is shown.
        Account.waitFor("banner", () -> page.findViewById(R.id.btn_play) != null && page.findViewById(R.id.btn_play).isShown());
        page.findViewById(R.id.btn_play).performClick();
        Account.waitFor("sample playing", () -> !players.isEmpty() && players.get(0).isPlaying());
        // The second click on the same button pauses the sample.
        page.findViewById(R.id.btn_play).performClick();
        // Checked right after the click with no waiting, so the pause must take effect within the
        // click.
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void aConfigWithoutTheCommonPackageUrlFailsTheWaitingDownload() {
        final String[] error = new String[1];
        // The global config is replaced by an empty ConfigInfo and put back in finally, so later
        // tests see the original even if download throws.
        ConfigInfo saved = ConfigCache.getConfig();
        ConfigCache.setConfig(new ConfigInfo());
        try {
            CommonJetDownloader.getInstance().download(new CommonJetDownloadListener() {
                @Override
                public void onReady() {
                }

                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onError(String code, String msg) {
                    error[0] = msg;
                }
            });
        } finally {
            ConfigCache.setConfig(saved);
        }
        // Checked straight after download returns, with no looper idling, so the listener must
        // have been called before download returned.
        assertNotNull(error[0]);
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void anAnchorDownloadedAgainIsReportedOnlyToTheNewDownload() throws Exception {
        // A device with its storage mounted and room on it, which the download SDK checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Account.loadConfig();
        VirtualAnchor anchor = new VirtualAnchor();
        anchor.id = "2";
        anchor.name = "小峰";
        VirtualAnchorIdentifierInfo info = new VirtualAnchorIdentifierInfo();
        info.voiceName = "xiaofeng";
        info.audioMode = VirtualAnchorIdentifierInfo.TTS_OFFLINE;
        info.zipOffUrl = "anchor/virtuals/jet/5a5874cf/762/xiaofeng.7z?m=c7d8dd776d9b8c594ed6f52d67a327f8&c=7z";
        VirtualResult result = new VirtualResult(anchor, info);
        HMBaseActivity page = Robolectric.buildActivity(HMBaseActivity.class).setup().get();
        // One downloader serves both downloads, so the first listener must not hear about the
        // second run.
        AnchorDownloader downloader = AnchorDownloadFactory.createDialogDownloader(page, null);
        final int[] first = new int[2];
        final int[] second = new int[2];
        // The first download leaves xiaofeng.jet in the offline-mode anchor directory, which the
        // delete below depends on.
        downloadConfirmed(downloader, result, first);
        // the anchor's voice is removed and downloaded anew
        assertTrue(new File(FileManager.getAnchorDir(info.audioMode), "xiaofeng.jet").delete());
        downloadConfirmed(downloader, result, second);
        // The second listener gets exactly one completion.
        assertEquals(1, second[0]);
        // The first listener still has its single outcome from the first run and was not called
        // again by the second.
        assertEquals(1, first[0] + first[1]);
    }

    /** Downloads on the dialog's download button and waits for the end: counts[0] completions, counts[1] failures. */
    private static void downloadConfirmed(AnchorDownloader downloader, VirtualResult result, final int[] counts) throws Exception {
        // The id "2" matches the anchor's id.
        downloader.download("2", result, new AnchorDownloadListener() {
            @Override
            public void onProgress(int percentComplete, int totalLength, int completedLength) {
            }

            @Override
            public void onComplete(VirtualResult result) {
                counts[0]++;
            }

            @Override
            public void onFailure(VirtualResult result, Exception e) {
                counts[1]++;
            }
        });
        // Idling the main looper lets the downloader show its dialog before the latest dialog is
        // looked up.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        // Waits for either outcome, so a failure shows up in the assertion below instead of as a
        // timeout.
        Account.waitFor("anchor download", () -> counts[0] + counts[1] > 0);
        assertEquals(0, counts[1]);
    }
}
