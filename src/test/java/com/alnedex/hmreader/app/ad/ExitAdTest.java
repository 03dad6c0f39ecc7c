/*
 * Robolectric test of ExitAdController. A fake AdInstance and the controller's exit listener both
 * write into one event list, so the test can check the order in which the controller registers the
 * ad's views and reports exit. The dialog that showAd opens is fetched as the latest shown dialog.
 * The test then checks the label, clicks the exit button and checks the recorded order.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The exit dialog shows the loaded ad with its label, hands its views to the ad, and the exit
 * button leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {

    @Test
    public void exitDialogShowsAdAndExitButtonLeaves() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Shared by the ad and the listener so their relative order can be asserted.
        final List<String> events = new ArrayList<>();
        ExitAdController controller = new ExitAdController(activity, new ExitAdController.ExitListener() {
            @Override
            public void onAdExit() {
                events.add("exit");
            }
        });
        AdInstance ad = new AdInstance() {
            @Override
            public String getAdId() {
                return "https://ad.example/exit.png";
            }

            @Override
            public void registerView(View view) {
                events.add("view");
            }

            @Override
            public void registerContainer(ViewGroup container) {
                events.add("container");
            }

            @Override
            public void onClick(Activity activity, View view, Point downPoint, Point upPoint) {
                events.add("click");
            }

            @Override
            public String getDescription() {
                return "赞助";
            }

            @Override
            public void destroy() {
            }
        };

        controller.showAd(ad, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The label is the fixed prefix joined to the ad's getDescription value.
        assertEquals("广告·赞助", ((TextView) dialog.findViewById(R.id.label_ad)).getText().toString());
        dialog.findViewById(R.id.tv_exit).performClick();
        // Two container registrations come before the single view registration, and exit comes
        // last; no "click" entry means tapping exit is not forwarded to the ad's onClick.
        assertEquals("[container, container, view, exit]", events.toString());
        // Leaving through the exit button also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
