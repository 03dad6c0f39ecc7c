package com.alnedex.hmreader.app.biz.book.reading;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ui.ErrorCorrectionActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.ErrorCorrectionActivity2_;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The error report form's other version, started by its intent: a tapped type with a text is sent and taken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ErrorCorrection2Test {

    @Test
    public void sendsReport() throws Exception {
        Screens.loadConfig();
        // A fixed ANDROID_ID, so the device id read during the test is the same on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6979");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorCorrectionActivity2_.class)
            .putExtra("type", 0).putExtra("contentId", "1001").putExtra("chapterId", "1")
            .putExtra("chapterName", "第一章").putExtra("errorLocation", 12);
        Activity form = Robolectric.buildActivity(ErrorCorrectionActivity2_.class, intent).setup().get();
        ListView types = form.findViewById(android.R.id.list);
        Screens.waitFor("error types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);

        // Row 1 is the second type; its selection reads back as "2".
        types.performItemClick(null, 1, 1);
        assertEquals("2", ((ErrorCorrectionActivity) form).findSelect().get(0));
        ((EditText) form.findViewById(R.id.edt_content)).setText("第三段有错别字");
        // The form's own button: each error type row also holds a view with the id btn_send.
        View send = ((ViewGroup) types.getParent()).getChildAt(1);
        assertEquals(R.id.btn_send, send.getId());
        send.performClick();
        // The form closes at once, but the toast only follows once the backend has answered, hence
        // the wait.
        assertTrue(form.isFinishing());
        String success = form.getString(R.string.read_feed_success);
        Screens.waitFor("report taken", () -> success.equals(ShadowToast.getTextOfLatestToast()));
    }
}
