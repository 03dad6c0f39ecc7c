/*
 * Puts a book on the shelf, launches the main screen past its guide and then pauses and stops it,
 * so the app is in the background. The helper tap feeds the push handler a push for one scene,
 * waits for the system notification whose title matches, fires its content intent and returns the
 * activity intent that follows. Scenes 1, 7, 8 and 11 are checked by their target screens. Scene
 * 0, a book update, is handed back to the main screen, whose started reader must reach the new
 * third chapter.
 */
package com.alnedex.hmreader.app.biz.message;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceManageActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity_;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookRepository;
import com.alnedex.hmreader.app.biz.user.vip.ui.MineVipActivity;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the app in the background, a push shows a system notification, and tapping it (its own
 * PendingIntent, through the push library's receiver) opens the push's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class PushNotificationTapTest {

    /**
     * The Robolectric application; its shadow records every started activity and shown
     * notification that the helpers poll.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTappedNotificationOpensItsScreen() throws Exception {
        // 1001 on the shelf, read up to its second chapter
        Book book = new Book();
        book.setBookId("1001");
        book.setName("山间小记");
        book.setBookSource(Book.BOOK_SOURCE_GENUINE);
        // Chapter 2 as the last read chapter makes the later update to chapter 3 a new chapter for
        // this book.
        book.setReadTextChapterId(2);
        BookRepository.getInstance().addToShelf(book).subscribe();
        // the launcher past the splash and the first-launch guide, then home
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, launch).setup();
        // Six seconds of main-looper time let the delayed steps of the launch run before the guide
        // is dismissed.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        main.get().findViewById(R.id.user_voice_guide).performClick();
        // Pausing and stopping the main screen is what leaves the app in the background that the
        // pushes need.
        main.pause().stop();

        assertEquals(MineVipActivity.class.getName(), tap(1, "{}").getComponent().getClassName());
        assertEquals(MyVoiceListActivity.class.getName(), tap(7, "{\"batchId\":\"v7\",\"voiceName\":\"晨读\"}").getComponent().getClassName());
        // Scene 8 must also carry the push's batchId through as the key.user.voice.batch.id extra,
        // shown here with v8.
        Intent manage = tap(8, "{\"batchId\":\"v8\"}");
        assertEquals(MyVoiceManageActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("v8", manage.getStringExtra("key.user.voice.batch.id"));
        assertEquals(MyVoiceListActivity.class.getName(), tap(11, "{}").getComponent().getClassName());

        // a book update opens the main screen (on top of its task), which opens the reader at the new chapter
        main.newIntent(tap(0, "{\"id\":\"1001\",\"latestChapterId\":3}"));
        // The intent that the main screen starts from the book-update push builds the reader, so
        // the chapter shown comes from that intent.
        BookReadListenActivity reader = Robolectric.buildActivity(BookReadListenActivity.class, started()).setup().get();
        TextView chapter = reader.findViewById(R.id.chapter_name);
        Screens.waitFor("第三章", () -> "第三章 秋山".equals(chapter.getText().toString()));
    }

    /** The push handed to the app's push handler as the push SDK does; its system notification tapped. */
    private Intent tap(int scene, String params) throws Exception {
        // A title that is unique per scene lets the wait pick out this push's notification and not
        // one shown by an earlier tap.
        String title = "推送" + scene;
        // The push payload proper: scene picks the target, and params carries its JSON arguments
        // as a string.
        JSONObject extra = new JSONObject().put("msgId", title).put("title", title).put("text", title).put("userType", "0")
                .put("scene", String.valueOf(scene)).put("notifyType", "1").put("hasAction", "1")
                .put("sendTime", String.valueOf(System.currentTimeMillis())).put("params", params);
        JSONObject body = new JSONObject().put("ticker", title).put("title", title).put("text", title)
                .put("after_open", "go_custom").put("custom", "msg");
        // A notification-type message whose after_open is go_custom, with body and extra objects,
        // is handed straight to the SDK's message handler.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(new JSONObject()
                .put("display_type", "notification").put("msg_id", "u" + scene).put("body", body).put("extra", extra)));
        // A one-slot array carries the matched notification out of the lambda.
        Notification[] shown = new Notification[1];
        Screens.waitFor("the notification", () -> {
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    shown[0] = n;
                }
            }
            return shown[0] != null;
        });
        // Firing the notification's own PendingIntent follows the path of a real tap, not a direct
        // start of the screen.
        shown[0].contentIntent.send();
        return started();
    }

    /**
     * Polls the application's started-activity queue until an intent appears. Each call removes
     * the intent it returns, so successive taps each see their own start.
     */
    private Intent started() throws Exception {
        Intent[] started = new Intent[1];
        Screens.waitFor("the screen opened", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
