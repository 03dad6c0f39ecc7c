package com.iflytek.drip.filetransfersdk.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.drip.LoopbackServer;
import com.iflytek.drip.filetransfersdk.download.interfaces.OnTaskListener;
import com.iflytek.drip.filetransfersdk.http.volley.DownloadMgrCreator;
import com.iflytek.drip.filetransfersdk.http.volley.DownloadMgrParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadJobTest {

    private LoopbackServer server;
    private final List<UploadObserverInfo> statuses = new CopyOnWriteArrayList<UploadObserverInfo>();

    @Before
    public void setUp() throws IOException {
        server = new LoopbackServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LoopbackServer.reply(exchange, 200, "ok".getBytes());
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadMgrCreator.instance().init(new DownloadMgrParams.Builder().appendMaxDownloadTaskNumber(3).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadSendsTheFileInBlocksAndFinishes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] content = new byte[500 * 1000];
        new Random(3).nextBytes(content);
        File file = new File(context.getFilesDir(), "voice.pcm");
        Files.write(file.toPath(), content);

        UploadManager manager = UploadFactory.createUploadManager(context, null);
        manager.addOnDownloadTaskListener(new OnTaskListener<UploadObserverInfo>() {
            @Override
            public void onAdded(UploadObserverInfo info) {
            }

            @Override
            public void onRemoved(UploadObserverInfo info) {
            }

            @Override
            public void onStatusChanged(UploadObserverInfo info) {
                statuses.add(info);
            }

            @Override
            public void onProgress(UploadObserverInfo info) {
            }
        });
        manager.startUpload(server.url("/upload"), file.getAbsolutePath(), "voice.pcm", "audio/pcm", 0);

        UploadObserverInfo finished = null;
        for (int i = 0; i < 400 && finished == null; i++) {
            for (UploadObserverInfo info : statuses) {
                if (info.getStatus() == 4) {
                    finished = info;
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(file.getAbsolutePath(), finished.getSpecifiedPath());
        assertEquals(content.length, finished.getCurrentBytes());
        // 200 KB blocks, sent one after the other
        assertEquals(3, server.requests.size());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (LoopbackServer.Received request : server.requests) {
            assertEquals("POST", request.method);
            received.write(request.body);
        }
        assertArrayEquals(content, received.toByteArray());
    }
}
