/*
 * Runs the message logic synchronously by routing the Rx io, single and main-thread schedulers to
 * trampoline, on a freshly initialised database. It checks the list rows built by
 * MessagePresenter.toItems, the unread bundle built by MessageSyncPresenter.toBundle and held by
 * UnreadMessageManager, and the handler type that MessageProcessorFactory picks for each scene. A
 * voucher message also has to start VoucherActivity.
 */
package com.alnedex.hmreader.app.biz.message.presenter;

import android.app.Application;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.message.MessageProcessorFactory;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.message.domain.SimpleMessage;
import com.alnedex.hmreader.app.biz.message.domain.UnreadMessageBundle;
import com.alnedex.hmreader.app.biz.message.impl.PersonalVoiceMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.VipMessageHandler;
import com.alnedex.hmreader.app.biz.message.impl.WebPageMessageHandler;
import com.alnedex.hmreader.app.biz.message.item.MessageItem;
import com.alnedex.hmreader.app.biz.user.pay.ui.VoucherActivity;
import com.alnedex.hmreader.common.db.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The message list rows, the unread state of the red dots and the routing of a pushed message to
 * its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private Application app;

    @Before
    public void setUp() {
        // Trampoline makes the io, single and main-thread schedulers run on the calling thread, so
        // read marks and stores are done before the next assertion.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        DaoManager.initWithListener(app, null);
    }

    @After
    public void tearDown() {
        // Resets the plugin hooks so the trampoline schedulers do not leak into other tests in the
        // same JVM.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void listRowsShowReadExpiredAndLastPosition() {
        // An endTime of 1 in params lies long in the past, so this row must come out expired.
        Message newest = message("m3", Message.SCENE_OPP_ACT, "{\"endTime\":1}");
        Message read = message("m2", Message.SCENE_VOUCHER, null);
        Message lastSeen = message("m1", Message.SCENE_VOUCHER, null);
        new MessagePresenter().markRead(read);

        // Only the row equal to the last-seen message gets showLastPosition. The middle row is
        // read because of the markRead above.
        List<MessageItem> items = MessagePresenter.toItems(Arrays.asList(newest, read, lastSeen), lastSeen);
        assertTrue(items.get(0).expired);
        assertFalse(items.get(0).hasRead);
        assertTrue(items.get(1).hasRead);
        assertFalse(items.get(1).showLastPosition);
        assertTrue(items.get(2).showLastPosition);
    }

    @Test
    public void unreadBundleCountsUnreadRemindersAndLiveNotices() {
        // Marking id "read" as read makes the matching reminder below count as read.
        new MessagePresenter().markRead(message("read", Message.SCENE_VOUCHER, null));
        SimpleMessage reminder = simple("new", 0, 0, 100L, "提醒");
        SimpleMessage readReminder = simple("read", 0, 0, 300L, "已读");
        SimpleMessage expiredNotice = simple("old", 1, 1L, 200L, "过期活动");

        // Three inputs give an unread count of 1. "new" is an unread reminder; "read" was marked
        // read; "old" is a type-1 notice with endTime 1, so hasUnreadNotice stays false. The
        // latest title is "提醒" even though the read reminder has the later sendTime, 300 against
        // 100.
        UnreadMessageBundle bundle = MessageSyncPresenter.toBundle(Arrays.asList(reminder, readReminder, expiredNotice));
        assertEquals(1, bundle.unreadCount);
        assertTrue(bundle.hasUnreadMessage);
        assertFalse(bundle.hasUnreadNotice);
        assertEquals("提醒", bundle.latestTitle);

        UnreadMessageManager.getInstance().setBundle(bundle);
        assertTrue(UnreadMessageManager.getInstance().hasUnreadMessage());
        // Dismissing clears the unread state that setBundle put in the manager.
        UnreadMessageManager.getInstance().dismiss();
        assertFalse(UnreadMessageManager.getInstance().hasUnreadMessage());
    }

    @Test
    public void pushedMessagesRouteToTheirScreens() {
        // The factory chooses the handler by scene: VIP, web page and finished voice training each
        // map to their own handler class.
        assertTrue(MessageProcessorFactory.createProcessor(message("a", Message.SCENE_VIP, null)) instanceof VipMessageHandler);
        assertTrue(MessageProcessorFactory.createProcessor(message("b", Message.SCENE_H5, null)) instanceof WebPageMessageHandler);
        assertTrue(MessageProcessorFactory.createProcessor(message("c", Message.SCENE_USERVOICE_TRAIN_COMPLETED, null)) instanceof PersonalVoiceMessageHandler);

        MessageEnvelope envelope = new MessageEnvelope();
        envelope.message = message("d", Message.SCENE_VOUCHER, null);
        MessageProcessorFactory.createProcessor(envelope.message).handleMessage(app, envelope);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(VoucherActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Builds a message with the title equal to its id, so each one in a test stays distinct.
     */
    private static Message message(String id, int scene, String params) {
        Message message = new Message();
        message.msgId = id;
        message.scene = scene;
        message.params = params;
        message.title = id;
        return message;
    }

    /**
     * Builds a sync entry; type 0 is used for reminders and type 1 for notices, whose endTime
     * decides whether they are still live.
     */
    private static SimpleMessage simple(String id, int type, long endTime, long sendTime, String title) {
        SimpleMessage message = new SimpleMessage();
        message.msgId = id;
        message.msgType = type;
        message.endTime = endTime;
        message.sendTime = sendTime;
        message.title = title;
        return message;
    }
}
