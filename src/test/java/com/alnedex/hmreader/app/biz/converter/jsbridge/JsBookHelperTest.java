/*
 * Hands JsBookHelper.readBookFromJs a JSON book description with an unstarted reading activity as
 * the host. It then polls for the activity that the call starts, and checks that the target
 * component and the serialized IBook extra carry the book's id and name.
 */
package com.alnedex.hmreader.app.biz.converter.jsbridge;

import android.content.Intent;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A web page's readBookChapter call opens the reading screen on the book it describes.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBookHelperTest {

    @Test
    public void readBookFromJsOpensTheReader() throws Exception {
        // Built but never created: the activity only serves as the context whose started intents
        // Robolectric records.
        HMBaseActivity page = Robolectric.buildActivity(BookReadListenActivity.class).get();
        JsBookHelper.readBookFromJs(page, "{\"id\":\"1001\",\"name\":\"测试书\",\"author\":\"作者\"}");
        Intent started = null;
        // The start is not immediate, so poll at most 50 rounds, each sleeping 50 ms and running
        // 100 ms of main-looper time, which gives up after about 2.5 s.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            started = Shadows.shadowOf(page).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(BookReadListenActivity.class.getName(), started.getComponent().getClassName());
        IBook book = (IBook) started.getSerializableExtra("book");
        assertEquals("1001", book.getBookId());
        assertEquals("测试书", book.getName());
    }
}
