/*
 * Exercises the my-voice screens in Robolectric against a local backend, mixing real activities
 * with direct KeepVoiceApi calls that set up or check server state. Each test drives a screen,
 * then polls through waitFor, which advances the main looper and sleeps, until the views or the
 * server show the result. first() turns an Rx TestObserver into the data of its first result,
 * views() finds views of one type anywhere in a tree, and pageCall() plays the training page's
 * script against the SDK bridge on a WebView. Sign-in state lives in the shared user module across
 * tests, so signIn logs in or switches user only when the wanted phone is not already signed in.
 */
package com.alnedex.hmreader.app.biz.keepvoice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorDetailActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.CreateVoiceSuccessDialog;
import com.alnedex.hmreader.app.biz.book.anchor.ui.GainedVoiceCardView;
import com.alnedex.hmreader.app.biz.book.anchor.ui.GainedVoiceTitleView;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceCardView;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceManageActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.PublishVoiceActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.ShareStatusDialog;
import com.alnedex.hmreader.app.biz.keepvoice.api.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.ui.TrainVoiceActivity;
import com.alnedex.hmreader.app.biz.user.Account;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BindAccountActivity;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.permission.RequestPermissionActivity;
import com.iflytek.voiceplatform.base.config.ServerConfig;
import com.iflytek.voiceplatform.base.util.HexUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My voice: the page with its sections of own and received voices, a voice trained from the page
 * through the voice platform's training page, a signed-in user's trained voice published with the
 * text chosen for it, a voice a friend gave deleted from the page, and the share that speeds up a
 * voice being made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class MyVoicePageTest {

    @Test
    public void myVoicePageShowsItsSections() throws Exception {
        // setup() takes the activity through create, start and resume, so its list view exists,
        // though its items arrive later.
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
        // first() waits for the API's first result and returns its data list; the voice at index 0
        // is the one published below.
        HMUserVoice voice = first(KeepVoiceApi.listUserVoices("800001", "5b72b8c1").test()).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishVoiceActivity.class).putExtra("voice", voice);
        final PublishVoiceActivity activity = Robolectric.buildActivity(PublishVoiceActivity.class, intent).setup().get();
        final RecyclerView texts = (RecyclerView) activity.findViewById(R.id.audio_text_list);
        // The publish click is made only once the text list has items.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts.getAdapter().getItemCount() > 0;
            }
        });
        activity.findViewById(R.id.btn_publish).performClick();
        // The activity finishing is taken as the sign that the publish call is done.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Listed again from the server, the published voice must carry recomdStatus 1 and the
        // expected text.
        HMUserVoice published = first(KeepVoiceApi.listUserVoices("800001", null).test()).get(0);
        assertEquals(1, published.recomdStatus);
        assertEquals("清晨的山路上，露水打湿了鞋面。", published.ttsText);
    }

    @Test
    public void theVoiceManageScreenListsTheFriendsWhoTookTheVoice() throws Exception {
        signIn("13800000001");
        HMUserVoice voice = first(KeepVoiceApi.listUserVoices("800001", "5b72b8c1").test()).get(0);
        // Records user 800002 as having taken the voice's batch, so the manage screen has one
        // friend to list.
        BackendServer.receive(voice.batchId, "800002");
        // The voice card on the my-voice page opens the voice's page, whose more menu opens the manage screen.
        MyVoiceListActivity page = Robolectric.buildActivity(MyVoiceListActivity.class).setup().get();
        AnchorDetailActivity.showAnchorDetail(page, voice, page.getLogBundle());
        // The detail activity is built from the intent showAnchorDetail started on the page, so it
        // gets the voice exactly as the page passes it.
        AnchorDetailActivity detail = Robolectric.buildActivity(AnchorDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btn_more).performClick();
        // The more menu is a popup window, read back from the application's shadow as the latest
        // one shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_giving_record).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyVoiceManageActivity.class.getName(), intent.getComponent().getClassName());
        // Turned (recreated), the screen keeps one list and loads it again.
        MyVoiceManageActivity manage = Robolectric.buildActivity(MyVoiceManageActivity.class, intent).setup().recreate().get();
        final ListView list = (ListView) manage.findViewById(R.id.receive_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null adapter is taken as the list having loaded after the recreate.
                return list.getAdapter() != null;
            }
        });
        // Exactly 1 child is expected; a count of 2 would mean a restored fragment and a new one
        // both sit in the container.
        assertEquals(1, ((ViewGroup) manage.findViewById(R.id.fragment_container)).getChildCount());
        assertEquals("已领取的书友 （1）", ((TextView) manage.findViewById(R.id.friend_count)).getText().toString());
        // getView with no recycled view inflates the first row, whose friend name must be that of
        // user 800002 set up above.
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.friend_name);
        assertEquals("读者二号", name.getText().toString());
    }

    @Test
    public void aVisibilityChangeTheServerRefusesLeavesTheVoiceAsItWas() throws Exception {
        signIn("13800000001");
        // A different second argument gives the voice this test works on; its batch is removed
        // below while its detail page is already open.
        HMUserVoice voice = first(KeepVoiceApi.listUserVoices("800001", "7d94eaf3").test()).get(0);
        MyVoiceListActivity page = Robolectric.buildActivity(MyVoiceListActivity.class).setup().get();
        AnchorDetailActivity.showAnchorDetail(page, voice, page.getLogBundle());
        AnchorDetailActivity detail = Robolectric.buildActivity(AnchorDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // deleted on another phone while its page is open here
        first(KeepVoiceApi.removeBatchReceive("800001", voice.batchId).test());
        detail.findViewById(R.id.btn_more).performClick();
        TextView status = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.set_receive_status);
        // Before the click the label offers to make the voice public.
        assertEquals("设为公开", status.getText().toString());
        status.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refused update shows only as a log line under AnchorDetailActivity.TAG, so
                // the logs are scanned for its prefix.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnchorDetailActivity.TAG)) {
                    if (item.msg.startsWith("更新我的主播可被领取状态失败")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The menu is opened again and its label read anew; the same label shows the voice's state
        // was not flipped by the failed call.
        detail.findViewById(R.id.btn_more).performClick();
        status = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.set_receive_status);
        assertEquals("设为公开", status.getText().toString());
    }

    @Test
    public void aVoiceAFriendGaveIsDeletedOnTheMyVoicePage() throws Exception {
        // Only the call's completion is awaited; its result is not used.
        first(KeepVoiceApi.listUserVoices("800001", "5b72b8c1").test());
        final String batchId = first(KeepVoiceApi.listUserVoices("800001", "6c83d9e2").test()).get(0).batchId;
        // two shares take the ten minutes off its making, then a friend takes the made voice
        assertEquals(5, first(KeepVoiceApi.queryShareReport("800001", batchId).test()).remainTime);
        assertEquals(0, first(KeepVoiceApi.queryShareReport("800001", batchId).test()).remainTime);
        BackendServer.receive(batchId, "800002");
        // The rest of the test runs as the friend, on whose page the taken voice shows as a gained
        // card.
        signIn("13800000002");
        final MyVoiceListActivity page = Robolectric.buildActivity(MyVoiceListActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !views(page.getWindow().getDecorView(), GainedVoiceCardView.class).isEmpty();
            }
        });
        // Clicking the edit area of the gained title is expected to show delete buttons, which the
        // wait below checks on the last card.
        views(page.getWindow().getDecorView(), GainedVoiceTitleView.class).get(0).findViewById(R.id.view_edit_btn_area).performClick();
        // the voice taken last is the last card of the gained voices' row
        for (RecyclerView row : views(page.getWindow().getDecorView(), RecyclerView.class)) {
            // Any RecyclerView other than the page list that holds gained cards is the gained row;
            // it is scrolled so its last item is bound and laid out.
            if (row != page.findViewById(R.id.recycler_view) && !views(row, GainedVoiceCardView.class).isEmpty()) {
                row.scrollToPosition(row.getAdapter().getItemCount() - 1);
            }
        }
        final List<GainedVoiceCardView> cards = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cards are collected anew on each poll, since scrolling and layout can bind
                // different views; clearing keeps only this poll's cards, as waitFor calls the
                // condition once more after its loop.
                cards.clear();
                cards.addAll(views(page.getWindow().getDecorView(), GainedVoiceCardView.class));
                return cards.get(cards.size() - 1).findViewById(R.id.delete_btn).isShown();
            }
        });
        cards.get(cards.size() - 1).findViewById(R.id.delete_btn).performClick();
        // The delete asks for confirmation in a dialog; its right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Deletion is checked on the server: user 800001's receivers for the batch must
                // drop to a total of 0.
                return first(KeepVoiceApi.listReceivers("800001", 1, 10, batchId).test()).getTotalSize() == 0;
            }
        });
        // The batch must also be gone from the friend's own voice list.
        for (HMUserVoice voice : first(KeepVoiceApi.listUserVoices("800002", null).test())) {
            assertNotEquals(batchId, voice.batchId);
        }
    }

    @Test
    public void theShareStatusDialogKeepsItsVoiceWhenTurned() throws Exception {
        HMUserVoice voice = first(KeepVoiceApi.listUserVoices("800001", "5b72b8c1").test()).get(0);
        ActivityController<MyVoiceListActivity> page = Robolectric.buildActivity(MyVoiceListActivity.class).setup();
        // The third argument is passed as null; idling lets the dialog show before the activity is
        // recreated.
        ShareStatusDialog.show(page.get(), voice, null);
        ShadowLooper.idleMainLooper();
        page.recreate(); // turned, the dialog is made anew and shows the same voice
        ShadowLooper.idleMainLooper();
        TextView status = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.receive_status);
        // The text must still be the private-voice message for the voice passed before the
        // recreate.
        assertEquals("当前主播为私密，公开后可被搜索领取", status.getText().toString());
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
        // The invite-accelerate button on the first own voice card opens the share dialog, read
        // back as the latest dialog.
        views(page.getWindow().getDecorView(), MyVoiceCardView.class).get(0).findViewById(R.id.invite_accelerate_btn).performClick();
        // no platform client is installed here, so the share ends cancelled and nothing is reported
        ShadowDialog.getLatestDialog().findViewById(R.id.qq_layout).performClick();
        // Gives the cancelled share one second of looper time, so a report it made would have
        // reached the server.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        HMUserVoice voice = first(KeepVoiceApi.listUserVoices("800001", null).test()).get(0);
        // remainTime still 10 and shareTimes still null: no share was counted against the voice.
        assertEquals(Long.valueOf(10), voice.remainTime);
        assertNull(voice.shareTimes);
    }

    @Test
    public void aVoiceIsTrainedFromTheMyVoicePage() throws Exception {
        signIn("13800000023"); // a new user
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the recorder writes only to mounted storage
        // Every read fills exactly the requested range with byte 9 and reports it all read, so the
        // recorder never sees a short or failed read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 9); // the microphone hears a hum
                return sizeInBytes;
            }
        });
        final MyVoiceListActivity page = Robolectric.buildActivity(MyVoiceListActivity.class).setup().get();
        // The create button may not exist until the page's data is in, so it is waited for before
        // the click.
        waitFor(() -> page.findViewById(R.id.create_voice_btn) != null);
        page.findViewById(R.id.create_voice_btn).performClick();
        TrainVoiceActivity train = Robolectric.buildActivity(TrainVoiceActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        final WebView web = (WebView) train.findViewById(R.id.webview);
        // pageCall needs this bridge, so the test waits until the training activity has registered
        // it on the WebView.
        waitFor(() -> shadowOf(web).getJavascriptInterface("ysvp_sdk_js_callback") != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ServerConfig.getApiUrl()));
        // the training page's script, which does not run here: a sentence read and uploaded, the training submitted
        JSONObject init = pageCall(web, "getInitParam", "{\"id\":\"i1\"}", "notifyInitParam");
        // No answer is awaited here: recording begins only after the microphone permission is
        // granted below.
        pageCall(web, "startRecord", "{\"id\":\"r1\"}", null);
        // the app asks for the microphone and the user allows it
        ShadowLooper.idleMainLooper();
        RequestPermissionActivity ask = Robolectric.buildActivity(RequestPermissionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The grant is made in the shadow before the result is delivered, so a permission check
        // after the callback finds it granted; 101 is the request code passed through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ask.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With no method, pageCall only waits for the recording's begin notice.
        pageCall(web, null, null, "notifyRecordBegin");
        // Lets 300 ms of wall time pass so audio from the source above is recorded before the
        // stop.
        Thread.sleep(300);
        String file = pageCall(web, "stopRecord", "{\"id\":\"r1\"}", "notifyRecordEnd").getString("filePath");
        pageCall(web, "uploadFile", "{\"id\":\"u1\",\"token\":\"" + init.getString("token") + "\",\"filePath\":\"" + file + "\"}", "notifyUploadSuccess");
        // The submit the training page would post is sent straight to the API, with the header
        // made from the init token through HexUtils.decodeHex.
        HttpURLConnection submit = (HttpURLConnection) new URL(ServerConfig.getApiUrl() + "/train/submit").openConnection();
        submit.setDoOutput(true);
        submit.setRequestProperty("X-Token", HexUtils.decodeHex(init.getString("token")));
        submit.getOutputStream().write(("{\"user_id\":\"" + init.getString("userId") + "\"}").getBytes("UTF-8"));
        // A Scanner with the \A delimiter reads the whole body as one token; its task_ids array is
        // handed back to the page unchanged.
        JSONArray tasks = new JSONObject(new Scanner(submit.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("task_ids");
        // The JSONArray's text is placed straight into the call's JSON, so taskIds is an array
        // there.
        pageCall(web, "trainFinish", "{\"id\":\"f1\",\"taskIds\":" + tasks + "}", null);

        // The activity must keep the first task's taskId as its recent one.
        assertEquals(tasks.getJSONObject(0).getString("taskId"), TrainVoiceActivity.getRecentTaskId());
        // Success shows as the create-voice dialog over the page together with an own voice card
        // on it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CreateVoiceSuccessDialog
                && !views(page.getWindow().getDecorView(), MyVoiceCardView.class).isEmpty());
    }

    /** The page calls the SDK's bridge (a method, when named) and gets the SDK's answer, the named script call. */
    private static JSONObject pageCall(final WebView web, String method, String json, String answer) throws Exception {
        // The bridge object is whatever was registered under ysvp_sdk_js_callback; its methods are
        // looked up by name at run time.
        Object sdk = shadowOf(web).getJavascriptInterface("ysvp_sdk_js_callback");
        if (method != null) {
            Method call = sdk.getClass().getMethod(method, String.class);
            // getMethod finds only public methods, but invoking one declared in a class that is
            // not public fails without setAccessible.
            call.setAccessible(true);
            call.invoke(sdk, json);
        }
        if (answer == null) {
            return null;
        }
        // Answers arrive as loaded urls of the form javascript:name('json'); for
        // javascript:notifyRecordEnd('{"filePath":"a"}'), cutting the prefix and the closing two
        // characters leaves {"filePath":"a"}.
        final String prefix = "javascript:" + answer + "('";
        // Only the last loaded url is checked, so an earlier answer of the same name that is still
        // last matches at once.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(prefix));
        String url = shadowOf(web).getLastLoadedUrl();
        return new JSONObject(url.substring(prefix.length(), url.length() - 2));
    }

    /**
     * Walks the tree depth-first with each view before its children, so the views come back in
     * child order and the last one found is the deepest-last in the tree.
     */
    private static <V extends View> List<V> views(View view, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group, so only the view itself is counted.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Waits for the observer's first value and returns its data; any later values are ignored.
     */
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
        // The user module keeps its login across tests, so a session already signed in with this
        // phone is reused.
        if (signedIn && phone.equals(ModuleRegistry.getUserModule().getUser().phoneNum)) {
            return; // signed in by an earlier test in this class
        }
        HMBaseActivity host = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        // A different signed-in user is switched through changeUser, otherwise a fresh login
        // starts; both are hosted by a BindAccountActivity.
        if (signedIn) {
            ModuleRegistry.getUserModule().changeUser(host, null, null);
        } else {
            ModuleRegistry.getUserModule().login(host, null, null, false);
        }
        Account.enterCode(host, phone);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds, each advancing the main looper 100 ms and sleeping 20 ms, so about
        // 50 s of looper time and at least 10 s of wall time.
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The condition is called once more after the loop, so it must give the same answer when
        // repeated; a false ends the test as a failed assertion.
        assertEquals(true, done.call());
    }
}
