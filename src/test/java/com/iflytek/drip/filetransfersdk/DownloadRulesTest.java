package com.iflytek.drip.filetransfersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.drip.LoopbackServer;
import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.drip.filetransfersdk.download.factory.DownloadFactory;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadRulesTest {

    private LoopbackServer server;
    private Context context;
    private File dir;

    @Before
    public void setUp() throws IOException {
        // "/missing" is not found; anything else sends 64 KB and then stalls, as a dropped line does.
        server = new LoopbackServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().equals("/missing")) {
                    LoopbackServer.reply(exchange, 404, new byte[0]);
                    return;
                }
                exchange.sendResponseHeaders(200, 1024 * 1024);
                OutputStream out = exchange.getResponseBody();
                out.write(new byte[64 * 1024]);
                out.flush();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // stop
                }
            }
        });
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        DownloadMgrCreator.instance().init(new DownloadMgrParams.Builder().appendMaxDownloadTaskNumber(1).build());
        dir = context.getExternalFilesDir(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static DownloadObserverInfo waitFor(DownloadManager manager, String url, int status)
            throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            DownloadObserverInfo info = manager.getObserverInfoByUrl(url);
            if (info != null && info.getStatus() == status) {
                return info;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("no status " + status);
    }

    @Test
    public void missingFileFailsWithTheServersStatus() throws Exception {
        String url = server.url("/missing");
        DownloadManager manager = DownloadFactory.createDownloadManager(context, null);

        manager.startDownload(10, "Missing", null, url, dir.getAbsolutePath(), "missing.zip", null, 72);

        DownloadObserverInfo failed = waitFor(manager, url, 6);
        assertEquals(404, failed.getErrorCode());
        assertFalse(new File(dir, "missing.zip").exists());
    }

    @Test
    public void unfinishedTaskIsKeptStoppedForTheNextManagerAndRemovedWithItsPart() throws Exception {
        String url = server.url("/big.bin");
        DownloadManager first = DownloadFactory.createDownloadManager(context, null);
        first.startDownload(10, "Big", null, url, dir.getAbsolutePath(), "big.bin", null, 72);
        waitFor(first, url, 3);
        File part = new File(dir, "big.tmp");
        assertTrue(part.exists());

        // The process ends here; a new manager reads the task back from the database.
        DownloadManager next = DownloadFactory.createDownloadManager(context, null);
        DownloadObserverInfo kept = next.getObserverInfoByUrl(url);
        assertEquals(5, kept.getStatus());
        assertEquals(1024 * 1024, kept.getTotleBytes());
        assertEquals("Big", kept.getTitle());
        first.stop(url);

        next.removeByUrl(url);
        assertNull(next.getObserverInfoByUrl(url));
        assertFalse(part.exists());
        assertNull(DownloadFactory.createDownloadManager(context, null).getObserverInfoByUrl(url));
    }
}
