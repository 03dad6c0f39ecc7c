/*
 * Records every ShareCallback event as a string in events, then drives one ShareModuleImpl along
 * two paths: share() shows a dialog whose link row copies the URL to the clipboard, and
 * createRawShare() returns an object whose pause() reports a cancel. The list is cleared between
 * the two, so each assertion sees only the events of its own path.
 */
package com.alnedex.hmreader.app.biz.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;
import com.alnedex.hmreader.app.biz.share.impl.ShareModuleImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The share dialog copies the link, and a share to a platform whose client is not installed ends
 * cancelled with no platform code.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list; the
     * assertions compare exact strings, so changing a format below changes what they expect.
     */
    private final List<String> events = new ArrayList<>();

    private final ShareCallback callback = new ShareCallback() {
        @Override
        public void onStateChanged(int state) {
            events.add("state " + state);
        }

        @Override
        public void onCancel(String code, int action) {
            // The code sits between brackets, so an empty code reads as cancel [] and a null one
            // as cancel [null].
            events.add("cancel [" + code + "]");
        }

        @Override
        public void onError(String code, int action, Throwable t) {
            events.add("error");
        }

        @Override
        public void onComplete(String code, int action, HashMap<String, Object> result) {
            events.add("complete");
        }
    };

    @Test
    public void dialogCopiesLinkAndQqShareEndsNotInstalled() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShareContent content = new ShareContent.ShareContentBuilder()
                .setTitle("长夜").setText("好书").setUrl("https://share.example/book/1").setType(1).build();
        ShareModuleImpl module = new ShareModuleImpl();

        module.share(activity, content, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.link_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://share.example/book/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Only the last event is checked, so any state events fired earlier during the share do
        // not affect this assertion.
        assertEquals("state 6", events.get(events.size() - 1));

        events.clear();
        module.createRawShare(activity, content, callback).pause();
        assertEquals("[cancel []]", events.toString());
    }
}
