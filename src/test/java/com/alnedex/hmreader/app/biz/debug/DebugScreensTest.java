package com.alnedex.hmreader.app.biz.debug;

import android.widget.EditText;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.debug.ui.DebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The basic debug screen points the app at another server, which the system config request then
 * uses.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Test
    public void debugScreenSetsTheServerTheAppAsks() {
        DebugActivity activity = Robolectric.setupActivity(DebugActivity.class);
        ((EditText) activity.findViewById(R.id.debug_server)).setText("http://localhost:8080/ ");
        activity.findViewById(R.id.debug_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals("http://localhost:8080/app/sysconfig", UrlConfig.getSysConfigUrl());
    }
}
