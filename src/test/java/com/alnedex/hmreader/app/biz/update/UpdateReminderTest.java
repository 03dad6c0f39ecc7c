package com.alnedex.hmreader.app.biz.update;

import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.update.presenter.UpdateReminder;
import com.alnedex.hmreader.common.util.UpdateState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A fetched version newer than the installed one is offered, and once reminded it is not
 * reminded again.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateReminderTest {

    @After
    public void tearDown() {
        UpdateState.updateMsg = null;
    }

    @Test
    public void newerVersionIsRemindedOnce() {
        UpdateMsg sameVersion = new UpdateMsg();
        sameVersion.setUpdateVersionCode(IflyHelper.getVersionCode());
        UpdateState.updateMsg = sameVersion;
        assertFalse(UpdateReminder.getInstance().hasNewerVersion());
        assertFalse(UpdateReminder.getInstance().hasReminder());

        UpdateMsg newer = new UpdateMsg();
        newer.setUpdateVersionCode(IflyHelper.getVersionCode() + 5);
        UpdateState.updateMsg = newer;
        assertTrue(UpdateReminder.getInstance().hasNewerVersion());
        assertTrue(UpdateReminder.getInstance().hasReminder());
        UpdateReminder.getInstance().markReminded();
        assertFalse(UpdateReminder.getInstance().hasReminder());
        assertTrue(UpdateReminder.getInstance().hasNewerVersion());
    }
}
