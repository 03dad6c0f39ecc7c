package com.alnedex.hmreader.app.biz.keepvoice;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorDetailActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.GainedVoiceCardView;
import com.alnedex.hmreader.app.biz.book.anchor.ui.GainedVoiceTitleView;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceCardView;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceManageActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.PublishVoiceActivity;
import com.alnedex.hmreader.app.biz.keepvoice.api.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.user.Account;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BindAccountActivity;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * My voice: the page with its sections of own and received voices, a signed-in user's trained
 * voice published with the text chosen for it, a voice a friend gave deleted from the page, and
 * the share that speeds up a voice being made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class MyVoicePageTest {

    @Test
    public void myVoicePageShowsItsSections() throws Exception {
        MyVoiceListActivity activity = Robolectric.buildActivity(MyVoiceListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The list waits for all its sources, with a time limit that runs on the clock.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // the anchor banner and the four sections
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void aTrainedVoiceIsPublishedWithTheChosenText() throws Exception {
        signIn("13800000001");
        HMUserVoice voice = first(KeepVoiceApi.listUserVoices("800001", "5b72b8c1").test()).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishVoiceActivity.class).putExtra("voice", voice);
        final PublishVoiceActivity activity = Robolectric.buildActivity(PublishVoiceActivity.class, intent).setup().get();
        final RecyclerView texts = (RecyclerView) activity.findViewById(R.id.audio_text_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts.getAdapter().getItemCount() > 0;
            }
        });
        activity.findViewById(R.id.btn_publish).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(1, first(KeepVoiceApi.listUserVoices("800001", null).test()).get(0).recomdStatus);
    }

    @Test
    public void theVoiceManageScreenListsTheFriendsWhoTookTheVoice() throws Exception {
        signIn("13800000001");
        HMUserVoice voice = first(KeepVoiceApi.listUserVoices("800001", "5b72b8c1").test()).get(0);
        BackendServer.receive(voice.batchId, "800002");
        // The voice card on the my-voice page opens the voice's page, whose more menu opens the manage screen.
        MyVoiceListActivity page = Robolectric.buildActivity(MyVoiceListActivity.class).setup().get();
        AnchorDetailActivity.showAnchorDetail(page, voice, page.getLogBundle());
        AnchorDetailActivity detail = Robolectric.buildActivity(AnchorDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btn_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_giving_record).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyVoiceManageActivity.class.getName(), intent.getComponent().getClassName());
        MyVoiceManageActivity manage = Robolectric.buildActivity(MyVoiceManageActivity.class, intent).setup().get();
        final ListView list = (ListView) manage.findViewById(R.id.receive_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals("已领取的书友 （1）", ((TextView) manage.findViewById(R.id.friend_count)).getText().toString());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.friend_name);
        assertEquals("读者二号", name.getText().toString());
    }

    @Test
    public void aVoiceAFriendGaveIsDeletedOnTheMyVoicePage() throws Exception {
        first(KeepVoiceApi.listUserVoices("800001", "5b72b8c1").test());
        final String batchId = first(KeepVoiceApi.listUserVoices("800001", "6c83d9e2").test()).get(0).batchId;
        // two shares take the ten minutes off its making, then a friend takes the made voice
        assertEquals(5, first(KeepVoiceApi.queryShareReport("800001", batchId).test()).remainTime);
        assertEquals(0, first(KeepVoiceApi.queryShareReport("800001", batchId).test()).remainTime);
        BackendServer.receive(batchId, "800002");
        signIn("13800000002");
        final MyVoiceListActivity page = Robolectric.buildActivity(MyVoiceListActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !views(page.getWindow().getDecorView(), GainedVoiceCardView.class).isEmpty();
            }
        });
        views(page.getWindow().getDecorView(), GainedVoiceTitleView.class).get(0).findViewById(R.id.view_edit_btn_area).performClick();
        // the voice taken last is the last card of the gained voices' row
        for (RecyclerView row : views(page.getWindow().getDecorView(), RecyclerView.class)) {
            if (row != page.findViewById(R.id.recycler_view) && !views(row, GainedVoiceCardView.class).isEmpty()) {
                row.scrollToPosition(row.getAdapter().getItemCount() - 1);
            }
        }
        final List<GainedVoiceCardView> cards = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                cards.clear();
                cards.addAll(views(page.getWindow().getDecorView(), GainedVoiceCardView.class));
                return cards.get(cards.size() - 1).findViewById(R.id.delete_btn).isShown();
            }
        });
        cards.get(cards.size() - 1).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return first(KeepVoiceApi.listReceivers("800001", 1, 10, batchId).test()).getTotalSize() == 0;
            }
        });
        for (HMUserVoice voice : first(KeepVoiceApi.listUserVoices("800002", null).test())) {
            assertNotEquals(batchId, voice.batchId);
        }
    }

    @Test
    public void aShareOfAVoiceBeingMadeIsReportedOnlyWhenItCompletes() throws Exception {
        signIn("13800000001");
        first(KeepVoiceApi.listUserVoices("800001", "5b72b8c1").test());
        final MyVoiceListActivity page = Robolectric.buildActivity(MyVoiceListActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !views(page.getWindow().getDecorView(), MyVoiceCardView.class).isEmpty();
            }
        });
        views(page.getWindow().getDecorView(), MyVoiceCardView.class).get(0).findViewById(R.id.invite_accelerate_btn).performClick();
        // no platform client is installed here, so the share ends cancelled and nothing is reported
        ShadowDialog.getLatestDialog().findViewById(R.id.qq_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        HMUserVoice voice = first(KeepVoiceApi.listUserVoices("800001", null).test()).get(0);
        assertEquals(Long.valueOf(10), voice.remainTime);
        assertNull(voice.shareTimes);
    }

    private static <V extends View> List<V> views(View view, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static <T> T first(final TestObserver<com.alnedex.hmreader.app.rx.ResultDto<T>> answer) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.valueCount() > 0;
            }
        });
        return answer.values().get(0).data;
    }

    /** Signs in on the login screen with the verify code that the stand-in sends, after the config and a guest id (once per class). */
    private static void signIn(String phone) throws Exception {
        Account.connect();
        boolean signedIn = ModuleRegistry.getUserModule().isLogin();
        if (signedIn && phone.equals(ModuleRegistry.getUserModule().getUser().phoneNum)) {
            return; // signed in by an earlier test in this class
        }
        HMBaseActivity host = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        if (signedIn) {
            ModuleRegistry.getUserModule().changeUser(host, null, null);
        } else {
            ModuleRegistry.getUserModule().login(host, null, null, false);
        }
        Account.enterCode(host, phone);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(true, done.call());
    }
}
