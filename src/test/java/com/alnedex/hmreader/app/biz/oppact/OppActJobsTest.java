package com.alnedex.hmreader.app.biz.oppact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The float view of an operations position shows its activity in the page's container; once
 * closed, an activity shown only once stays hidden.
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
}
