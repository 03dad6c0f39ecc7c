package com.alnedex.hmreader.app.biz.keepvoice;

import android.support.v7.widget.RecyclerView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The my-voice page before any voice is made: the server's (empty) voice list gives the section
 * headers of own and received voices with their empty states.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class MyVoicePageTest {

    @Test
    public void myVoicePageShowsItsSections() throws Exception {
        MyVoiceListActivity activity = Robolectric.buildActivity(MyVoiceListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The list waits for all its sources, with a time limit that runs on the clock.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
