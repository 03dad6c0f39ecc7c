/*
 * Robolectric tests under BackendTestApp that drive the older my-voice screen against a backend
 * whose clock the test can move forward. voiceBeingMade makes sure the user of the given phone is
 * signed in through the user module and fetches that user's voice for a task. openPage starts
 * MyVoiceActivity and waits until its list has a row at position 1. voices queries KeepVoiceApi
 * directly, so assertions can compare the screen with the server's data. Each asynchronous step is
 * awaited through Account.waitFor.
 */
package com.alnedex.hmreader.app.biz.book.anchor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceActivity;
import com.alnedex.hmreader.app.biz.keepvoice.api.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.user.Account;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BindAccountActivity;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older my-voice screen: it lists the signed-in user's voices, one being made until its time
 * has passed, and deletes one from its more menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class MyVoiceActivityTest {

    @Test
    public void listsTheUsersVoices() throws Exception {
        HMUserVoice voice = voiceBeingMade("13800000001", "7d94eaf3");
        RecyclerView list = openPage();
        // 我的音色, the voice, the record entry, 我获取的音色 and the invitation, as no friend gave one
        assertEquals(5, list.getAdapter().getItemCount());
        // Position 1 is the first row after the header, the voice fetched above.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals(voice.voiceName, ((TextView) row.itemView.findViewById(R.id.voice_name)).getText().toString());
        assertEquals("制作中，预计还需10分钟", ((TextView) row.itemView.findViewById(R.id.voice_status)).getText().toString());
        // once its time has passed the voice is made, and can be previewed
        BackendServer.passTime(10);
        // The page is opened again so its list is fetched after the backend clock has moved.
        RecyclerView.ViewHolder made = openPage().findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, made.itemView.findViewById(R.id.btn_preview).getVisibility());
    }

    @Test
    public void aVoiceIsDeletedFromItsMoreMenu() throws Exception {
        final HMUserVoice voice = voiceBeingMade("13800000002", "8ea5fb04");
        final RecyclerView list = openPage();
        // Deleting takes three taps: the row's more button, the delete item in the popup window it
        // opens, then the confirm button of the dialog that follows.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        // Five rows minus the deleted voice leaves four.
        Account.waitFor("row removed", () -> list.getAdapter().getItemCount() == 4);
        // voices(null) lists all of the user's voices, not just one task's, and none may keep the
        // deleted batch id.
        for (HMUserVoice left : voices(null)) {
            assertEquals(false, voice.batchId.equals(left.batchId));
        }
    }

    /** The voice that a training task of the user signed in with the phone made, still being made. */
    private static HMUserVoice voiceBeingMade(String phone, String taskId) throws Exception {
        Account.connect();
        // The current session is reused when it already belongs to this phone; otherwise the user
        // is switched if someone is signed in, or a login is started, and either is completed by
        // entering the code for the phone.
        if (!ModuleRegistry.getUserModule().isLogin() || !phone.equals(ModuleRegistry.getUserModule().getUser().phoneNum)) {
            // BindAccountActivity serves as the host activity that the login and change-user calls
            // receive.
            HMBaseActivity host = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
            if (ModuleRegistry.getUserModule().isLogin()) {
                ModuleRegistry.getUserModule().changeUser(host, null, null);
            } else {
                ModuleRegistry.getUserModule().login(host, null, null, false);
            }
            Account.enterCode(host, phone);
        }
        // The first voice listed for the task is the one the tests check.
        return voices(taskId).get(0);
    }

    private static List<HMUserVoice> voices(String taskId) throws Exception {
        // test() subscribes at once; the wait below lets the asynchronous answer arrive before
        // values are read.
        final TestObserver<ResultDto<List<HMUserVoice>>> answer = KeepVoiceApi.listUserVoices(ModuleRegistry.getUserModule().getUserId(), taskId).test();
        Account.waitFor("voices", () -> answer.valueCount() > 0);
        // Returns the data of the first emitted result.
        return answer.values().get(0).data;
    }

    /** The page, started as MyVoiceActivity.showMyVoice starts it, once its list is shown. */
    private static RecyclerView openPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVoiceActivity.class);
        MyVoiceActivity page = Robolectric.buildActivity(MyVoiceActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.anchor_list_recycler_view);
        // Both the adapter and a bound view holder at position 1 must exist, because callers read
        // that row right away.
        Account.waitFor("voice list", () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }
}
