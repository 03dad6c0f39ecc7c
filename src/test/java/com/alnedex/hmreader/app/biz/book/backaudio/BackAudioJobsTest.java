/*
 * Robolectric tests of background music for a book. BackAudioFileTypes sets an item's type from a
 * file suffix and shows its name. The online square and the local list run in fragments hosted by
 * DebugActivity under BackendTestApp, and the tests wait for their adapters by idling the main
 * looper. Choosing an online piece is checked through BackAudioPreference for the book. The smart
 * scan runs in LocalBackAudioActivity over a file the test writes to external storage.
 */
package com.alnedex.hmreader.app.biz.book.backaudio;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.debug.ui.DebugActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.LocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;
import com.alnedex.hmreader.app.biz.book.backaudio.ui.BackAudioSquareFragment;
import com.alnedex.hmreader.app.biz.book.backaudio.local.LocalBackAudioRepository;
import com.alnedex.hmreader.app.biz.book.backaudio.ui.LocalBackAudioActivity;
import com.alnedex.hmreader.app.biz.book.backaudio.ui.LocalBackAudioFragment;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.backend.BackendTestApp;

import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * Importing local background music: the file type is told by its suffix and shown back by name;
 * an unknown suffix leaves the item as it was; the smart scan lists the MP3 files of the folders it
 * looks into. The online list comes from the server, and the piece chosen there is kept for the
 * book, whose listening plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackAudioJobsTest {

    @Test
    public void fileTypeFollowsTheSuffix() {
        ImportLocalBackAudioItem item = new ImportLocalBackAudioItem();
        BackAudioFileTypes.detectFileType(new File("/sdcard/music/rain.flac"), item);
        // A .flac suffix sets fileType to 4.
        assertEquals(4, item.fileType);
        BackAudioFileTypes.detectFileType(new File("/sdcard/music/notes.txt"), item);
        // txt is not a known suffix, so the item keeps the 4 from the flac detection instead of
        // being reset.
        assertEquals(4, item.fileType);

        TextView view = new TextView(RuntimeEnvironment.getApplication());
        BackAudioFileTypes.showFileType(view, item);
        // showFileType writes the name for type 4, FLAC.
        assertEquals("FLAC", view.getText().toString());
        // The same item and view are reused, so the m4a detection replaces both the type and the
        // text shown.
        BackAudioFileTypes.detectFileType(new File("/sdcard/music/sea.m4a"), item);
        BackAudioFileTypes.showFileType(view, item);
        assertEquals("M4A", view.getText().toString());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void onlineMusicIsListedAndChosenForTheBook() throws Exception {
        Book book = new Book();
        book.setBookId("1001");
        // The player service that the reading binds to, as on a device.
        PlayerService service = Robolectric.setupService(PlayerService.getServiceClass());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.getServiceClass()), service.onBind(null));
        HMApp.getPlayer();
        HMBaseActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        BackAudioSquareFragment square = BackAudioSquareFragment.newInstance(0, book);
        // The square's view and its list adapter exist only after the looper runs.
        square.show(activity.getSupportFragmentManager(), "back_audio");
        ListView list = null;
        // Up to 500 rounds 20 ms apart until the view, the list's adapter and the bound player all
        // exist; the list is looked up again each round because the view is made later.
        for (int i = 0; i < 500 && (list == null || list.getAdapter() == null || HMApp.getPlayer() == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            list = square.getView() == null ? null : (ListView) square.getView().findViewById(R.id.list_back_audio);
        }
        // The server's online list holds exactly one piece.
        assertEquals(1, list.getAdapter().getCount());

        // Clicking row 0 chooses that piece for book 1001, which the preference then holds as type
        // 0 and stored value 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(0, BackAudioPreference.getInstance().getType("1001"));
        assertEquals(1, BackAudioPreference.getInstance().getStoredLong("1001"));
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void aDeletedLocalMusicLeavesTheList() throws Exception {
        Book book = new Book();
        book.setBookId("1001");
        // One local piece is stored before the fragment loads, so the list starts as a header row
        // plus this row.
        LocalBackAudioRepository.getInstance().insert(new LocalBackAudioItem("7", "渡口夜曲", "/sdcard/渡口夜曲.mp3", 1000, 1)).subscribe();
        HMBaseActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        LocalBackAudioFragment local = LocalBackAudioFragment.newInstance(book);
        // commitNow adds the fragment synchronously, so getView() is ready on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, local).commitNow();
        final ListView list = (ListView) local.getView().findViewById(R.id.list_local_back_audio);
        Screens.waitFor("local list", () -> list.getAdapter() != null);
        // The edit control is clicked before the row's delete image.
        local.getView().findViewById(R.id.edit_local_back_audio_tv).performClick();
        // Row 0 is the header and row 1 the stored piece; getView builds a fresh row view, whose
        // delete image is clicked.
        list.getAdapter().getView(1, null, list).findViewById(R.id.audio_delete_image).performClick();
        assertEquals(1, list.getAdapter().getCount()); // the header alone
        // With no pieces left, the import layout shows.
        assertEquals(View.VISIBLE, local.getView().findViewById(R.id.import_layout).getVisibility());
    }

    @Test
    public void theSmartScanListsTheMp3FilesOfAFolder() throws Exception {
        // The file sits in a folder that the scan looks into; its name without .mp3 is the name
        // the item shows.
        File mp3 = new File(Environment.getExternalStorageDirectory(), "tencent/QQfile_recv/渡口夜曲.mp3");
        mp3.getParentFile().mkdirs();
        // Only a 10-byte ID3 header is written, with no audio frames.
        Files.write(mp3.toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        LocalBackAudioActivity local = Robolectric.buildActivity(LocalBackAudioActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalBackAudioActivity.class)).setup().get();
        final ListView found = (ListView) local.findViewById(R.id.record_list);
        Screens.waitFor("scan result", () -> found.getAdapter() != null);
        // The first found item must be this file, named without its suffix.
        ImportLocalBackAudioItem item = (ImportLocalBackAudioItem) found.getAdapter().getItem(0);
        assertEquals("渡口夜曲", item.fileName);
        assertEquals(mp3.getPath(), item.filePath);
    }
}
