/*
 * Drives the settings screen under Robolectric on BackendTestApp. A plain host activity writes a
 * 4096-byte file into its cache directory and then starts the settings screen; the test takes the
 * recorded intent from Screens.started and opens it with Screens.open. It checks the login label
 * and the hidden change row, then clears the cache and waits for the size label to read 0B.
 * Finally it flips each notification switch and opens the notification screen a second time from
 * the same intent to read the saved states back.
 */
package com.alnedex.hmreader.app.biz.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.widget.SwitchView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.ui.SettingActivity;
import com.alnedex.hmreader.app.biz.common.ui.SettingActivity_;
import com.alnedex.hmreader.app.biz.message.ui.MessageSettingsActivity;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen: the login state it shows, clearing the cache, and the notification
 * switches behind its notification entry, each saved and read back when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class SettingsTest {

    /**
     * The three rows of the notification screen. Each row holds its own button_switch, so every
     * lookup goes through the row id first.
     */
    private static final int[] SWITCHES = {R.id.book_update_notification, R.id.gift_expire_notification,
            R.id.receive_activity_notification};

    @Test
    public void clearsCacheAndKeepsEachNotificationSwitch() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A non-empty file gives the cache a size above zero, so the later 0B label and the
        // missing file show that the clear really removed something.
        File cached = new File(host.getCacheDir(), "page.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity.start(host);
        // The start call opens nothing here; the intent it leaves behind is opened as
        // SettingActivity_.
        Activity settings = Screens.open(SettingActivity_.class, Screens.started());
        assertEquals("未登录", ((TextView) settings.findViewById(R.id.registerTv)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_change).getVisibility());

        TextView cacheSize = settings.findViewById(R.id.clearTv);
        // The size label is filled in after the screen opens. Waiting for any text keeps the clear
        // click from running before the first size has been shown.
        Screens.waitFor("cache size", () -> cacheSize.getText().length() > 0);
        settings.findViewById(R.id.layout_clear).performClick();
        Screens.waitFor("cache cleared", () -> "0B".equals(cacheSize.getText().toString()));
        assertFalse(cached.exists());

        settings.findViewById(R.id.layout_notification).performClick();
        Intent entry = Screens.started();
        Activity notifications = Screens.open(MessageSettingsActivity.class, entry);
        // Each switch must start opened; clicking it turns it off, and that off state must be
        // stored.
        for (int id : SWITCHES) {
            SwitchView switchView = notifications.findViewById(id).findViewById(R.id.button_switch);
            assertTrue(switchView.isOpened());
            switchView.performClick();
        }
        // The same entry intent builds a fresh activity, so the closed switches it shows can only
        // come from what the first instance saved.
        Activity reopened = Screens.open(MessageSettingsActivity.class, entry);
        for (int id : SWITCHES) {
            assertFalse(((SwitchView) reopened.findViewById(id).findViewById(R.id.button_switch)).isOpened());
        }
    }
}
