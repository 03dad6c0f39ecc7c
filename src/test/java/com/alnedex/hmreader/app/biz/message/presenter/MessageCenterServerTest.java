/*
 * Points the app at the backend stub, fetches and saves the system config, then asks
 * MessagePresenter for the first reminder page through a test view that only records the delivered
 * list. It checks the two rows, the first row's read state and that the book-update message starts
 * a screen with book id 1002. It then polls the local MessageStore until both messages have been
 * written. Every wait polls the main looper under a 15 s deadline.
 */
package com.alnedex.hmreader.app.biz.message.presenter;

import com.iflytek.lab.DebugSharedPreference;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.remote.ConfigRepository;
import com.alnedex.hmreader.app.biz.message.MessageProcessorFactory;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.message.item.MessageItem;
import com.alnedex.hmreader.app.biz.message.model.local.MessageStore;
import com.alnedex.hmreader.app.biz.message.view.MessageListView;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.alnedex.hmreader.common.db.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backend.BackendServer;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The message center's reminder tab loads its first page from the server, shows it as read on
 * first use, and keeps it on the device for when there is no network; its book-update message
 * opens the book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class MessageCenterServerTest {

    /**
     * Volatile because the view callback writes it and the polling loop reads it, possibly from
     * different threads.
     */
    private volatile List<MessageItem> shown;

    @Test
    public void reminderTabLoadsFromServerAndKeepsThePage() {
        DaoManager.initWithListener(RuntimeEnvironment.getApplication(), null);
        // BackendServer.start returns the stub's address, which becomes the selected server for
        // the requests that follow.
        DebugSharedPreference.getInstance().putStringAsync("select_server", BackendServer.start());
        TestObserver<ResultDto<ConfigInfo>> config = ConfigRepository.createConfigRequest().test();
        waitFor(config);
        // The config from the server must be saved before the presenter loads messages.
        AppConfigHelper.saveConfig(config.values().get(0).data);

        MessagePresenter presenter = new MessagePresenter();
        presenter.attachView(new ListView());
        // Page 1 of size 10 matches what the test view reports for getPageStart and getPageSize.
        presenter.loadMessagesPage(Message.MSG_TYPE_REMIND, 1, 10);
        long end = System.currentTimeMillis() + 15000;
        while (shown == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertNotNull("no page shown", shown);
        assertEquals(2, shown.size());
        assertEquals("m2", shown.get(0).message.msgId);
        assertTrue(shown.get(0).hasRead);
        // the book-update message opens its book
        MessageEnvelope envelope = new MessageEnvelope();
        envelope.message = shown.get(0).message;
        MessageProcessorFactory.createProcessor(envelope.message).handleMessage(RuntimeEnvironment.getApplication(), envelope);
        // The book-update message starts a screen whose book_id extra is 1002.
        assertEquals("1002", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("book_id"));

        // the page is written to the device after it is shown
        int storedCount = 0;
        end = System.currentTimeMillis() + 15000;
        // Storing runs after the page is shown, so the store is queried again each round until it
        // holds 2 rows or 15 s pass.
        while (storedCount < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            TestObserver<DTO<List<Message>>> stored = MessageStore.getInstance().queryMessages(Message.MSG_TYPE_REMIND).test();
            waitFor(stored);
            storedCount = stored.values().get(0).data.size();
        }
        assertEquals(2, storedCount);
    }

    /**
     * Drains the main looper until the observer has a value or an error, or 15 s pass, then fails
     * on any error. A timeout without a value is left for the caller's get(0) to reveal.
     */
    private static void waitFor(TestObserver<?> observer) {
        long end = System.currentTimeMillis() + 15000;
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        observer.assertNoErrors();
    }

    /**
     * A list view that records only the first page; the page bounds it reports are fixed at start
     * 1 and size 10.
     */
    private class ListView implements MessageListView {

        @Override
        public void onLoadFirstPageSuccess(List<MessageItem> data) {
            shown = data;
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showEmpty() {
        }

        @Override
        public int getPageStart() {
            return 1;
        }

        @Override
        public int getPageSize() {
            return 10;
        }

        @Override
        public void onLoadingFirstPageStart() {
        }

        @Override
        public void onLoadingFirstPageEnd() {
        }

        @Override
        public void onLoadFirstPageEmpty() {
        }

        @Override
        public void onLoadFirstPageFailed(IflyException e) {
        }

        @Override
        public void onLoadMoreStart() {
        }

        @Override
        public void onLoadMoreSuccess(List<MessageItem> data) {
        }

        @Override
        public void onLoadMoreEnd() {
        }

        @Override
        public void onLoadMoreFailed(IflyException e) {
        }

        @Override
        public void onNoMoreData() {
        }
    }
}
