package com.alnedex.hmreader.app.biz.oppact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.ui.OppActDialog;
import com.alnedex.hmreader.app.biz.oppact.ui.OppDebugActivity;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The float view of an operations position shows its activity in the page's container; once
 * closed, an activity shown only once stays hidden. The book store shows the server's float view
 * and popup activities.
 */
@RunWith(RobolectricTestRunner.class)
public class OppActJobsTest {

    @Test
    public void floatViewShowsActivityAndClosingHidesItForGood() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        OppActFloatView floatView = new OppActFloatView("1", container);
        OppContent content = new OppContent();
        content.type = OppContent.TYPE_OPP_CONTENT_ACTIVITY;
        content.activity = new OppAct();
        content.activity.id = 7;
        content.activity.title = "签到领书券";
        content.activity.iconUrl = "https://cdn.example/float.png";
        content.activity.frequencyType = OppAct.FREQUENCY_TYPE_SINGLE;
        assertTrue(content.canShow());

        floatView.setContents(Collections.singletonList(content));
        assertEquals(OppPosition.STATUS_SHOWN, floatView.status);
        ViewGroup layout = (ViewGroup) container.getChildAt(0);
        assertEquals(2, layout.getChildCount());

        // the second child is the close button
        layout.getChildAt(1).performClick();
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(content.canShow());
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void theServersFloatViewAndPopupShow() throws Exception {
        Screens.loadConfig();
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // once the app keeps the server's list, the positions registered after show their activities
        Screens.waitFor("activities", () -> !PreferenceUtils.getInstance().getString("operation_position_data", "").isEmpty());
        // the float view (position 21), on the screen that hosts it
        final ViewGroup root = Robolectric.setupActivity(OppDebugActivity.class).findViewById(R.id.root);
        Screens.waitFor("float view", () -> root.getChildCount() > 0);
        // the popup (position 2) of the store, as the store comes into view again
        ViewGroup tabs = main.findViewById(R.id.tabLayout);
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        Screens.waitFor("popup", () -> ShadowDialog.getLatestDialog() instanceof OppActDialog);
    }
}
