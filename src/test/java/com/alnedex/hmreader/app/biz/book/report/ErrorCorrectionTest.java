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
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.sysconfig.ConfigPresenter;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.iflytek.lab.exception.IflyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Error report: the form lists the server's error types, and a ticked type with a text is sent and taken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ErrorCorrectionTest {

    @Test
    public void loadsTypesAndSendsReport() throws Exception {
        loadConfig();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6979");
        ErrorCorrectionActivity.readBookError(Robolectric.buildActivity(Activity.class).setup().get(), "1001", "1", "第一章", 12);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorCorrectionActivity_.class.getName(), intent.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(ErrorCorrectionActivity_.class, intent).setup().get();
        ListView types = form.findViewById(android.R.id.list);
        // The form's own button: each error type row also holds a view with the id btn_send.
        View send = ((ViewGroup) types.getParent()).getChildAt(1);
        assertEquals(R.id.btn_send, send.getId());

        waitFor("error types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        shadowOf(types).populateItems();
        types.getChildAt(0).findViewById(R.id.checkbox).performClick();
        assertEquals("1", ((ErrorCorrectionActivity) form).findSelect().get(0));

        ((EditText) form.findViewById(R.id.edt_content)).setText("第三段有错别字");
        send.performClick();
        assertTrue(form.isFinishing());
        String success = form.getString(R.string.read_feed_success);
        waitFor("report taken", () -> success.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out: " + what);
    }

    private static void loadConfig() throws Exception {
        final boolean[] loaded = {false};
        ConfigPresenter presenter = new ConfigPresenter();
        presenter.attachView(new ConfigView() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadError(IflyException error, int retryCount) {
                throw new AssertionError(error.getMessage());
            }

            @Override
            public void onLoadSuccess(ConfigInfo info, int retryCount) {
                loaded[0] = true;
            }

            @Override
            public void onLoadFinish() {
            }
        });
        presenter.requestConfig();
        waitFor("sysconfig", () -> loaded[0]);
    }
}
