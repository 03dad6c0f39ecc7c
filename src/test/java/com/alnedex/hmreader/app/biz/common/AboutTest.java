package com.alnedex.hmreader.app.biz.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.ui.AboutActivity_;
import com.alnedex.hmreader.app.biz.common.ui.SettingActivity;
import com.alnedex.hmreader.app.biz.common.ui.SettingActivity_;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.util.UpdateState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** About, opened from the settings: the version, and the update that the server offers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class AboutTest {

    @Test
    public void showsVersionAndOfferedUpdate() throws Exception {
        Screens.loadConfig();
        UpdateState.updateMsg = null;
        SettingActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Activity settings = Screens.open(SettingActivity_.class, Screens.started());
        // The settings screen asks the server for an update and flags it.
        Screens.waitFor("update answer", () -> UpdateState.updateMsg != null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.update_flag).getVisibility());

        settings.findViewById(R.id.layout_about).performClick();
        Activity about = Screens.open(AboutActivity_.class, Screens.started());
        assertEquals("版本 3.8.0（0）", text(about, R.id.appVersion));
        assertEquals("3.9.0", text(about, R.id.check_update_notification));
        assertEquals(View.VISIBLE, about.findViewById(R.id.update_flag).getVisibility());

        // Checking for an update offers the new version's notes.
        about.findViewById(R.id.check_update_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
