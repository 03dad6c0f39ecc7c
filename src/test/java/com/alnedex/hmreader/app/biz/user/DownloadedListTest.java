/*
 * Seeds one downloaded-audio record straight into the database, then opens the download manager
 * through the helper in DownloadJobsTest and finds the archive fragment's page. It checks that the
 * page's list shows that record, and that the list drops it after the row's delete button and the
 * dialog's left button are clicked.
 */
package com.alnedex.hmreader.app.biz.user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.app.biz.user.download.ui.DownloadArchiveFragment;
import com.alnedex.hmreader.common.db.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The download manager lists the books whose audio is downloaded, and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedListTest {

    @Test
    public void downloadedAudioOfABookIsListedAndDeleted() throws Exception {
        // Sets up the database layer so that getSession below has a session to insert into; no
        // listener is passed.
        DaoManager.initWithListener(RuntimeEnvironment.getApplication(), null);
        // The row is inserted before the manager opens, so the archive list can load it when its
        // page is built.
        DaoManager.getSession().getAudioDownloadRecordDao().insert(new AudioDownloadRecord(null, "1001", "山间小记", "林木", "",
                "book", System.currentTimeMillis(), true, "1"));
        FragmentActivity screen = DownloadJobsTest.openManager();
        View page = null;
        // Keeps the view of the last DownloadArchiveFragment found and otherwise leaves page
        // unchanged; if there is none, page stays null and findViewById below throws
        // NullPointerException.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            page = f instanceof DownloadArchiveFragment ? f.getView() : page;
        }
        ListView list = page.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        // A fresh row view for position 0 is built from the adapter, so the click reaches that
        // row's delete button without the ListView laying out its children.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        // The left button of the latest dialog confirms the delete; its id comes from the
        // library's resources, not the app's.
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.lab.R.id.leftBtn).performClick();
        // The adapter the list already holds now counts zero rows, so the delete updated that same
        // adapter.
        assertEquals(0, list.getAdapter().getCount());
    }
}
