package com.alnedex.hmreader.app.biz.keepvoice;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorDetailActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceManageActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.PublishVoiceActivity;
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.sysconfig.ConfigPresenter;
import com.alnedex.hmreader.app.biz.keepvoice.api.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BindAccountActivity;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2_;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My voice: the page with its sections of own and received voices, and a signed-in user's trained
 * voice published with the text chosen for it.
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
        assertEquals(4, list.getAdapter().getItemCount());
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

    private static List<HMUserVoice> first(final TestObserver<com.alnedex.hmreader.app.rx.ResultDto<List<HMUserVoice>>> answer) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.valueCount() > 0;
            }
        });
        return answer.values().get(0).data;
    }

    /** Signs in on the login screen with the verify code that the stand-in sends, after the config and a guest id (once per class). */
    private static void signIn(final String phone) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        final boolean[] loaded = {false};
        ConfigPresenter config = new ConfigPresenter();
        config.attachView(new ConfigView() {
            public void onLoadStart() {
            }

            public void onLoadError(IflyException error, int retryCount) {
            }

            public void onLoadSuccess(ConfigInfo info, int retryCount) {
                loaded[0] = true;
            }

            public void onLoadFinish() {
            }
        });
        config.requestConfig();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0];
            }
        });
        final int[] guest = {0};
        ModuleRegistry.getUserModule().queryNeedUserId(new QueryCallback() {
            public CallHandler startQuery(String userId) {
                guest[0] = 1;
                return null;
            }

            public void onQueryError(IflyException e) {
                guest[0] = -1;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return guest[0] != 0;
            }
        });
        if (ModuleRegistry.getUserModule().isLogin()) {
            return; // signed in by an earlier test in this class
        }
        HMBaseActivity host = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        ModuleRegistry.getUserModule().login(host, null, null, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        final HMBaseActivity login = Robolectric.buildActivity(LoginActivity2_.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.phone_input)).setText(phone);
        login.findViewById(R.id.btn_get_code).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.issuedCode(phone) != null;
            }
        });
        ((EditText) login.findViewById(R.id.code_input)).setText(BackendServer.issuedCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        shadowOf(host).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(true, done.call());
    }
}
