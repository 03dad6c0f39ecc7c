/*
 * Walks from settings to About, and from About to the user agreement page. Each screen is built
 * from the intent that the previous one started. Both tests first load the system config through
 * Screens.loadConfig. After that, Screens.started takes the next started intent, and Screens.open
 * checks its target class before building the activity. The asserted texts are the exact strings
 * shown, so any change in wording or format fails them.
 */
package com.alnedex.hmreader.app.biz.common;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ui.RightDeclareActivity;
import com.alnedex.hmreader.app.biz.common.ui.AboutActivity_;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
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

/** About, opened from the settings: the version, the update that the server offers, and the agreement pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class AboutTest {

    @Test
    public void showsVersionAndOfferedUpdate() throws Exception {
        Screens.loadConfig();
        // updateMsg is a shared static; clearing it makes the wait below see this settings
        // screen's own answer, not a value left from earlier.
        UpdateState.updateMsg = null;
        // A bare activity only serves as the starter; the intent it starts is read back and must
        // target SettingActivity_.
        SettingActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Activity settings = Screens.open(SettingActivity_.class, Screens.started());
        // The settings screen asks the server for an update and flags it.
        Screens.waitFor("update answer", () -> UpdateState.updateMsg != null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.update_flag).getVisibility());

        settings.findViewById(R.id.layout_about).performClick();
        Activity about = Screens.open(AboutActivity_.class, Screens.started());
        // The exact text, with full-width parentheses.
        assertEquals("版本 3.8.0（0）", text(about, R.id.appVersion));
        // 3.9.0 differs from the app's own 3.8.0, so this value comes from the update answer.
        assertEquals("3.9.0", text(about, R.id.check_update_notification));
        assertEquals(View.VISIBLE, about.findViewById(R.id.update_flag).getVisibility());
        // The label is the first child of the contact group.
        assertEquals("微信公众号", ((TextView) ((ViewGroup) about.findViewById(R.id.show_contact_wechat)).getChildAt(0)).getText().toString());

        // Checking for an update offers the new version's notes.
        about.findViewById(R.id.check_update_view).performClick();
        // getLatestDialog gives the most recently created dialog; isShowing confirms the click
        // displayed it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void agreementLinkOpensItsPage() throws Exception {
        Screens.loadConfig();
        SettingActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Screens.open(SettingActivity_.class, Screens.started()).findViewById(R.id.layout_about).performClick();
        Activity about = Screens.open(AboutActivity_.class, Screens.started());

        about.findViewById(R.id.user_agreement).performClick();
        // The click must start RightDeclareActivity, which open checks before building it.
        FragmentActivity page = Screens.open(RightDeclareActivity.class, Screens.started());
        assertEquals("用户协议", text(page, R.id.agreements_title));
        // The agreement's web page fills the screen under the title.
        Fragment web = page.getSupportFragmentManager().findFragmentById(R.id.webview_container);
        assertTrue(web instanceof BrowserFragment);
        // A positive height means the web fragment's view was laid out with space below the title.
        assertTrue(web.getView().getHeight() > 0);
    }

    /**
     * Casts to TextView, so the id must name a TextView or one of its subclasses.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
