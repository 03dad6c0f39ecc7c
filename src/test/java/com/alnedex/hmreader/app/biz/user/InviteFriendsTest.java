package com.alnedex.hmreader.app.biz.user;

import com.alnedex.hmreader.app.biz.user.invitefriends.ui.InviteFriendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The invite page opens on the invite web page and asks once before the user leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Test
    public void asksOnceBeforeLeaving() {
        InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        // The first finish() only asks, so the screen stays open. The second one closes it.
        activity.finish();
        assertFalse(activity.isFinishing());
        activity.finish();
        assertTrue(activity.isFinishing());
    }
}
