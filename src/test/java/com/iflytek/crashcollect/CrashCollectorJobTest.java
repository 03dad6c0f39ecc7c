/*
 * Checks CrashCollector end to end. A recording default handler is installed, the collector is set
 * up with Java crash monitoring, a callback that adds custom data, a channel and a uid, and then a
 * worker thread throws. The test expects the crash to be passed on to the earlier handler once and
 * stored as one file under files/crashcollect. Turning upload on twice with a recording request
 * must send exactly one CrashInfo with the app's fields and empty that directory.
 */
package com.iflytek.crashcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.iflytek.crashcollect.base.CrashCallback;
import com.iflytek.crashcollect.base.CrashInfoFiller;
import com.iflytek.crashcollect.collectcontrol.CrashInfo;
import com.iflytek.crashcollect.crashupload.CrashUpLoadRequest;
import com.iflytek.crashcollect.entity.CrashSnapshot;
import com.iflytek.crashcollect.mimosa.MimosaEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain Application, so none of the app's own start code runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashCollectorJobTest {

    /**
     * Captured when the test object is built and restored in tearDown, so no handler set here
     * stays for later tests.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void uncaughtExceptionIsStoredWithTheAppsDataAndUploadedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A concurrent list because the handler runs on the crashing thread.
        final List<Throwable> passedOn = new CopyOnWriteArrayList<Throwable>();
        // Set before init; the assert below expects the collector to pass the crash on to this
        // handler exactly once.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                passedOn.add(throwable);
            }
        });
        // As DripCrashHelper sets the collector up.
        CrashCollector.setEnableJavaCrashMonitor(true);
        CrashCollector.init(context, "app-1", new CrashCallback() {
            @Override
            public void doFastWork(CrashSnapshot crashSnapshot, long opCode) {
            }

            @Override
            public void fillExtraInfo(CrashSnapshot crashSnapshot, CrashInfoFiller crashInfoFiller) {
                // Custom data the upload is expected to carry under "EXTRA_TEXT".
                crashInfoFiller.addCustomData(Collections.singletonMap("EXTRA_TEXT", "playerServiceIsNull"));
            }
        });
        CrashCollector.setChannelId("7");
        CrashCollector.setUid("user-1");

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("reader broke");
            }
        }, "reader-thread");
        worker.start();
        // Joining waits until the crash has been handled on the worker thread before anything is
        // checked.
        worker.join();

        assertEquals(1, passedOn.size());
        File[] stored = new File(context.getFilesDir(), "crashcollect").listFiles();
        // Exactly one stored crash file.
        assertEquals(1, stored.length);

        final List<CrashInfo> uploaded = new CopyOnWriteArrayList<CrashInfo>();
        CrashUpLoadRequest request = new CrashUpLoadRequest() {
            @Override
            public void uploadMimosa(List<MimosaEntity> mimosaEntityList) {
            }

            @Override
            public void uploadCrash(CrashInfo crashInfo) {
                uploaded.add(crashInfo);
            }
        };
        CrashCollector.setEnableUpload(true, request);
        // Enabling upload a second time must not send the crash again; the count below stays 1.
        CrashCollector.setEnableUpload(true, request);

        assertEquals(1, uploaded.size());
        CrashInfo info = uploaded.get(0);
        assertEquals("app-1", info.appId);
        assertEquals("7", info.channelId);
        assertEquals("user-1", info.uid);
        assertEquals("reader-thread", info.threadName);
        assertTrue(info.crashStack.contains("reader broke"));
        assertEquals("playerServiceIsNull", info.customData.get("EXTRA_TEXT"));
        // After the upload the stored crash file is removed.
        assertEquals(0, new File(context.getFilesDir(), "crashcollect").listFiles().length);
    }
}
