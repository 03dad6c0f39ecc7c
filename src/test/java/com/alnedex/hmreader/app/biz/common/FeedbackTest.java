/*
 * Checks both outcomes of sending feedback. Whitespace-only text shows a toast and keeps the
 * screen open. Real text with a contact is sent, and the screen finishes with RESULT_OK. The
 * config is loaded and a fixed ANDROID_ID is set before the screen starts. After the blank send,
 * the looper is advanced two seconds before the toast is read; the real send is awaited until the
 * activity is finishing.
 */
package com.alnedex.hmreader.app.biz.common;

import android.app.Activity;
import android.provider.Settings;
import android.widget.EditText;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.ui.FeedBackActivity;
import com.alnedex.hmreader.app.biz.common.ui.FeedBackActivity_;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: a blank text is refused on the screen; a text goes to the server, which takes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class FeedbackTest {

    @Test
    public void blankIsRefusedAndTextIsSent() throws Exception {
        Screens.loadConfig();
        // The guest id that the request is sent under is asked for with the device's id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        FeedBackActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Activity feedback = Screens.open(FeedBackActivity_.class, Screens.started());
        EditText content = feedback.findViewById(R.id.edt_content);

        // Three spaces must be refused just like empty text.
        content.setText("   ");
        feedback.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Compared against the string resource, so the check holds whatever the message's wording
        // is.
        assertEquals(feedback.getString(R.string.read_feed_content_no_null), ShadowToast.getTextOfLatestToast());
        // Still open, so the refusal sent nothing and kept the screen.
        assertFalse(feedback.isFinishing());

        content.setText("听书时切换章节会停顿");
        ((EditText) feedback.findViewById(R.id.feedback_edt_contact)).setText("13800000000");
        feedback.findViewById(R.id.btn_send).performClick();
        // Finishing marks the end of a successful send; the result code is checked afterwards.
        Screens.waitFor("feedback sent", feedback::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
    }
}
