/*
 * Tests the update reminder. The three start-up tests run under the backend test application: each
 * launches the first screen, then waits either for the reminder dialog or for the server's answer.
 * The last test drives UpdateReminder directly by placing an UpdateMsg in UpdateState.updateMsg.
 * UpdateState.updateMsg and the UpdateCache message are static and outlive a test, so tearDown
 * clears both after every test. The reminder helper picks the reminder out of all shown dialogs by
 * its message view.
 */
package com.alnedex.hmreader.app.biz.update;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.update.presenter.UpdateReminder;
import com.alnedex.hmreader.app.biz.update.repository.cache.UpdateCache;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.util.UpdateState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fetched version newer than the installed one is offered, and once reminded it is not
 * reminded again. At start the app asks the server and reminds of a newer version, whose apk its
 * 立即更新 downloads and hands to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateReminderTest {

    @After
    public void tearDown() {
        // the next test is a new start of the app, which knows no answer yet
        UpdateState.updateMsg = null;
        UpdateCache.setCachedMsg(null);
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void startRemindsOfTheNewerVersion() throws Exception {
        Screens.launch(0);
        // The reminder appears only after the server's answer comes back, so the test runs the
        // looper until the dialog exists rather than checking right after launch.
        Screens.waitFor("reminder", () -> reminder() != null);
        Dialog reminder = reminder();
        assertTrue(reminder.isShowing());
        assertEquals("新版本：朗读更流畅。", ((TextView) reminder.findViewById(com.iflytek.lab.R.id.message)).getText().toString());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void updateNowDownloadsTheNewApkAndStartsItsInstaller() throws Exception {
        // The download needs mounted external storage with room. registerStats gives the external
        // directory 100000 blocks, all free and available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Screens.launch(0);
        Screens.waitFor("reminder", () -> reminder() != null);
        // rightBtn is the reminder's update button; clicking it starts the apk download.
        reminder().findViewById(com.iflytek.lab.R.id.rightBtn).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        final Intent[] install = new Intent[1];
        // getNextStartedActivity consumes each started intent, so any intent other than the VIEW
        // one is dropped and the polling goes on until the installer's intent arrives.
        Screens.waitFor("installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Equal lengths show the handed-over file is the whole apk the backend serves, not a
        // partial download.
        assertEquals(new File("stubs/backend/data/apk/update-3.9.0.apk").length(), new File(install[0].getData().getPath()).length());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void startShowsNothingWhenTheNewestIsInstalled() throws Exception {
        // Sets the installed package to 3.9.0 / 3090000, the version of the apk the backend
        // serves, so the server's version is not newer.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.versionName = "3.9.0";
        installed.versionCode = 3090000;
        Screens.launch(0);
        // The test waits for the answer itself rather than for a dialog, because a missing dialog
        // only means something once the answer is in.
        Screens.waitFor("answer", () -> UpdateState.updateMsg != null);
        assertNull(reminder());
    }

    /** The dialog with a message, the reminder, among those shown (the shelf's activity popup shows at start too). */
    private static Dialog reminder() {
        // Returns the first shown dialog that has a message view, or null while there is none,
        // which is what the waits poll on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(com.iflytek.lab.R.id.message) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsRemindedOnce() {
        // An equal version code is not newer, so there is no reminder either.
        UpdateMsg sameVersion = new UpdateMsg();
        sameVersion.setUpdateVersionCode(IflyHelper.getVersionCode());
        UpdateState.updateMsg = sameVersion;
        assertFalse(UpdateReminder.getInstance().hasNewerVersion());
        assertFalse(UpdateReminder.getInstance().hasReminder());

        UpdateMsg newer = new UpdateMsg();
        // A version code five above the installed one counts as newer.
        newer.setUpdateVersionCode(IflyHelper.getVersionCode() + 5);
        UpdateState.updateMsg = newer;
        assertTrue(UpdateReminder.getInstance().hasNewerVersion());
        assertTrue(UpdateReminder.getInstance().hasReminder());
        // markReminded clears only the reminder. The newer version stays known, so the update is
        // still offered but not reminded again.
        UpdateReminder.getInstance().markReminded();
        assertFalse(UpdateReminder.getInstance().hasReminder());
        assertTrue(UpdateReminder.getInstance().hasNewerVersion());
    }
}
