package com.alnedex.hmreader.app.biz.debug;

import android.os.Environment;
import android.widget.EditText;

import com.iflytek.lab.DebugSharedPreference;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.debug.ui.DebugActivity;
import com.alnedex.hmreader.app.biz.debug.ui.DebugDownloadActivity;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.storage.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The basic debug screen points the app at another server, which the system config request then
 * uses; the download screen fetches the speech engine's common resource that the config names,
 * and fails to its listener while the storage has no free space.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Test
    public void debugScreenSetsTheServerTheAppAsks() {
        DebugActivity activity = Robolectric.setupActivity(DebugActivity.class);
        ((EditText) activity.findViewById(R.id.debug_server)).setText("http://localhost:8080/ ");
        activity.findViewById(R.id.debug_save).performClick();

        // Saving also closes the screen.
        assertTrue(activity.isFinishing());
        assertEquals("http://localhost:8080/app/sysconfig", UrlConfig.getSysConfigUrl());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void downloadScreenFetchesTheCommonResourceTheConfigNamesOnceThereIsSpace() throws Exception {
        // the other test here points the app elsewhere
        DebugSharedPreference.getInstance().putStringAsync("select_server", BackendServer.start());
        // Loads the config from the server just selected, so the download screen knows which
        // common resource to fetch.
        Screens.loadConfig();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DebugDownloadActivity activity = Robolectric.setupActivity(DebugDownloadActivity.class);
        // no free space: refused at its start, retried three times 3000 ms apart, then the screen's listener hears the failure
        activity.findViewById(R.id.btn_download_common).performClick();
        // Each check advances the main looper 100 ms, so the three 3000 ms retry delays pass on
        // the looper clock rather than in real time.
        Screens.waitFor("failure", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ShadowLog.getLogsForTag("common.jet").stream().anyMatch(item -> item.msg.startsWith("common.jet下载失败：801802"));
        });
        // Exactly three retry lines are expected. A change in the retry count or delay fails here.
        assertEquals(3, ShadowLog.getLogsForTag("DownloadManager").stream().filter(item -> item.msg.contains("3000ms后重试")).count());

        // Registers 100000 free and available blocks on the external storage directory, so the
        // second click passes the space check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        activity.findViewById(R.id.btn_download_common).performClick();
        // Anchor directory 0 is where the resource is written. The file must exist and must not be
        // empty.
        final File jet = new File(FileManager.getAnchorDir(0), "common.jet");
        Screens.waitFor("common.jet", jet::exists);
        assertTrue(jet.length() > 0);
    }
}
