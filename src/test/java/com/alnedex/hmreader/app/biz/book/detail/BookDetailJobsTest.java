package com.alnedex.hmreader.app.biz.book.detail;

import android.provider.Settings;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.detail.callback.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.detail.presenter.BookDetailCallHandlerFactory;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Book detail: a detail query through the handler factory ends with one result (the detail or an
 * error) and only then with one hideLoading, whatever the loader's own order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class BookDetailJobsTest {

    @Test
    public void loadingIsHiddenOnceAndOnlyAfterTheResult() throws Exception {
        final List<String> calls = new ArrayList<>();
        BookDetailCallback listener = new BookDetailCallback() {
            @Override
            public void showLoading() {
                calls.add("loading");
            }

            @Override
            public void hideLoading() {
                calls.add("hide");
            }

            @Override
            public void showDetail(BookDetailInfo detailInfo, DiscountInfo discountInfo) {
                calls.add("result");
            }

            @Override
            public void showError(IflyException exception) {
                calls.add("result");
            }
        };
        // The guest user id that the detail query waits for is asked for with the device's id, which
        // a device has from the start: the app's own start queries end first.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        ShadowLooper.idleMainLooper();
        new BookDetailCallHandlerFactory(listener).getHandler("1001");
        for (int i = 0; i < 200 && !calls.contains("hide"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(calls.toString(), calls.contains("hide"));
        assertEquals("hide", calls.get(calls.size() - 1));
        assertEquals("result", calls.get(calls.size() - 2));
        assertEquals(1, calls.lastIndexOf("hide") - calls.indexOf("hide") + 1);
    }
}
