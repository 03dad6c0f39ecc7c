package com.iflytek.drip.filetransfersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.drip.LoopbackServer;
import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.drip.filetransfersdk.download.factory.DownloadFactory;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.iflytek.drip.filetransfersdk.download.interfaces.OnDownloadTaskListener;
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
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadJobTest {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final byte[] content = new byte[300 * 1024];
    private LoopbackServer server;
    private Context context;
    private final List<DownloadObserverInfo> statuses = new CopyOnWriteArrayList<DownloadObserverInfo>();
    private final List<Integer> percents = new CopyOnWriteArrayList<Integer>();

    @Before
    public void setUp() throws IOException {
        new Random(7).nextBytes(content);
        // Serves the file by ranges, slowly enough that a download can be paused on its way.
        server = new LoopbackServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int from = 0;
                int to = content.length - 1;
                String range = exchange.getRequestHeaders().getFirst("Range");
                Matcher m = range == null ? null : RANGE.matcher(range);
                if (m != null && m.matches()) {
                    from = Integer.parseInt(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        to = Integer.parseInt(m.group(2));
                    }
                }
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
                OutputStream out = exchange.getResponseBody();
                try {
                    for (int pos = from; pos <= to; pos += 4096) {
                        out.write(content, pos, Math.min(4096, to - pos + 1));
                        out.flush();
                        Thread.sleep(40);
                    }
                } catch (Exception closedByClient) {
                    // the client stopped reading
                }
            }
        });
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // As HMApp sets up the download SDK.
        DownloadMgrCreator.instance().init(new DownloadMgrParams.Builder()
                .appendMaxDownloadTaskNumber(3)
                .appendIsDebug(false)
                .build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets real and the emulator's time pass together: progress is reported at most every 40 ms of the latter. */
    private static void tick() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private DownloadObserverInfo waitForStatus(String url, int status) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (DownloadObserverInfo info : statuses) {
                if (url.equals(info.getUrl()) && info.getStatus() == status) {
                    return info;
                }
            }
            tick();
        }
        StringBuilder seen = new StringBuilder();
        for (DownloadObserverInfo info : statuses) {
            seen.append(info.getStatus()).append('/').append(info.getErrorCode()).append('/').append(info.getErrorDetail()).append(' ');
        }
        throw new AssertionError("no status " + status + " for " + url + ", seen " + seen + server.requests.size());
    }

    @Test
    public void downloadShowsProgressAndNotificationPausesAndResumesToTheWholeFile() throws Exception {
        File dir = new File(context.getExternalFilesDir(null), "books");
        assertTrue(dir.mkdirs());
        String url = server.url("/files/book.zip");
        DownloadManager manager = DownloadFactory.createDownloadManager(context, null);
        manager.addOnDownloadTaskListener(new OnDownloadTaskListener() {
            @Override
            public void onAdded(DownloadObserverInfo info) {
            }

            @Override
            public void onRemoved(DownloadObserverInfo info) {
            }

            @Override
            public void onStatusChanged(DownloadObserverInfo info) {
                statuses.add(info);
            }

            @Override
            public void onProgress(DownloadObserverInfo info) {
                percents.add(info.getPercent());
            }
        });

        // flag 9: shown in the notification bar (1), by ranges (8)
        manager.startDownload(10, "Book", "a book", url, dir.getAbsolutePath(), "book.zip", null, 9);
        waitForStatus(url, 3);
        for (int i = 0; i < 400 && (percents.isEmpty() || percents.get(percents.size() - 1) < 10); i++) {
            tick();
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        manager.stop(url);
        DownloadObserverInfo stopped = waitForStatus(url, 5);
        assertTrue(stopped.getCurrentBytes() > 0 && stopped.getCurrentBytes() < content.length);
        int requestsBeforeResume = server.requests.size();

        manager.resume(url);
        DownloadObserverInfo done = waitForStatus(url, 4);
        File file = new File(dir, "book.zip");
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertEquals(file.getAbsolutePath(), done.getFilePath());
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
        // The resumed blocks asked only for the bytes still missing.
        boolean resumedMidway = false;
        for (LoopbackServer.Received request : server.requests.subList(requestsBeforeResume, server.requests.size())) {
            String range = request.header("Range");
            assertNotNull(range);
            Matcher m = RANGE.matcher(range);
            resumedMidway |= m.matches() && Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(1)) % (content.length / 3) != 0;
        }
        assertTrue(resumedMidway);
        assertEquals(1, manager.getAllObserverInfos().size());
        // The finished download is announced in the notification bar.
        for (int i = 0; i < 50 && shadowOf(notifications).getNotification("DownloadNotificationManager", 1003) == null; i++) {
            tick();
        }
        assertNotNull(shadowOf(notifications).getNotification("DownloadNotificationManager", 1003));
    }
}
