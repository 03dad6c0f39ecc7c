package com.alnedex.hmreader.app.biz.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app as it starts: HMApp (with the backend stand-in on loopback as its server), the launcher
 * activity through its real intent, the splash, then the main tabs. It prints what the screen
 * shows, so it is also the way to start the app here (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenMainTabs() throws Exception {
        // The launch intent comes from the manifest, so the test follows the launcher that is
        // actually declared there.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        // Fails if the configured application is not an HMApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HMApp);

        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_splash).getVisibility());

        // The splash counts down at most five seconds before the tabs show.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Six seconds of looper time, one past the countdown, so the posts that end the splash
        // have run.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_splash).getVisibility());
        // The first launch shows the guide, until it is tapped away.
        View guide = activity.findViewById(R.id.user_voice_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        ViewGroup tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getChildCount());
        assertEquals("书架", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // Each tab's page opens.
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(tabs.getChildAt(i).isSelected());
        }
        printScreen(activity.getWindow().getDecorView(), "");

        // A later launch goes straight on to the tabs, with no guide.
        Activity again = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, again.findViewById(R.id.layout_splash).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.user_voice_guide).getVisibility());
    }

    /**
     * Prints the views depth first, two spaces deeper per level. Views that are not VISIBLE are
     * skipped together with their whole subtree.
     */
    private static void printScreen(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : "#" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printScreen(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * getResourceEntryName throws for ids that are not in the resources, and then the number is
     * printed instead.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }
}
