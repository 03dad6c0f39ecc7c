package com.alnedex.hmreader.app.biz.book.report;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.ui.ErrorCorrectionActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.ErrorCorrectionActivity_;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Error report: the form lists the server's error types, and a ticked type with a text is sent and taken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ErrorCorrectionTest {

    @Test
    public void loadsTypesAndSendsReport() throws Exception {
        Screens.loadConfig();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6979");
        ErrorCorrectionActivity.readBookError(Robolectric.buildActivity(Activity.class).setup().get(), "1001", "1", "第一章", 12);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorCorrectionActivity_.class.getName(), intent.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(ErrorCorrectionActivity_.class, intent).setup().get();
        ListView types = form.findViewById(android.R.id.list);
        // The form's own button: each error type row also holds a view with the id btn_send.
        View send = ((ViewGroup) types.getParent()).getChildAt(1);
        assertEquals(R.id.btn_send, send.getId());

        Screens.waitFor("error types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        shadowOf(types).populateItems();
        types.getChildAt(0).findViewById(R.id.checkbox).performClick();
        assertEquals("1", ((ErrorCorrectionActivity) form).findSelect().get(0));

        ((EditText) form.findViewById(R.id.edt_content)).setText("第三段有错别字");
        send.performClick();
        assertTrue(form.isFinishing());
        String success = form.getString(R.string.read_feed_success);
        Screens.waitFor("report taken", () -> success.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reopensTheTypesTickedInAnUnsentReport() throws Exception {
        Screens.loadConfig();
        // A report not sent keeps the ids of its ticked types.
        PreferenceUtils.getInstance().putString(PreferenceUtils.FEED_BOOK_ERROR_INDEX, "2");
        ErrorCorrectionActivity.readBookError(Robolectric.buildActivity(Activity.class).setup().get(), "1001", "1", "第一章", 12);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ErrorCorrectionActivity form = (ErrorCorrectionActivity) Robolectric.buildActivity(ErrorCorrectionActivity_.class, intent).setup().get();
        ListView types = form.findViewById(android.R.id.list);
        Screens.waitFor("error types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        assertEquals(Collections.singletonList("2"), form.findSelect());
    }
}
