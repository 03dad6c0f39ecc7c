/*
 * Opens the preference screen and clicks the same list row twice, checking that the agree button
 * is clickable only after the first click selects the row.
 */
package com.alnedex.hmreader.app.biz.user;

import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.user.readpreferences.ui.ReadPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reading preferences: three choices, and saving is possible only while one is picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadPreferencesTest {

    @Test
    public void saveNeedsAChoice() {
        ReadPreferencesActivity activity = Robolectric.buildActivity(ReadPreferencesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.btn_intro_agree).isClickable());

        // Row 1 is clicked with position 1 and id 1, using a row view built from the adapter; this
        // first click selects it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(activity.findViewById(R.id.btn_intro_agree).isClickable());

        // A second click on the same row clears the choice, so nothing is picked and the button
        // stops being clickable.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertFalse(activity.findViewById(R.id.btn_intro_agree).isClickable());
    }
}
