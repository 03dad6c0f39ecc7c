/*
 * Runs DownloadTaskManager tasks against a JDK HttpServer on a free loopback port. setUp fills
 * content with a fixed byte pattern and serves it at /font.ttf. The handler honours an open-ended
 * Range header and records every request's header, or "null", in ranges, so a test can tell a
 * fresh download from a resumed one. run attaches a listener, starts the task with
 * continueDownload and waits on a latch. tearDown deletes each task the manager still holds before
 * stopping the server, because getInstance may hand the same manager to every test.
 */
package com.iflytek.lab.download2;

import com.iflytek.lab.IflyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Download tasks run to their end against a file server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IflyApplication.class)
public class DownloadTaskManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * 100 * 1024 + 17 = 102417 bytes.
     */
    private final byte[] content = new byte[100 * 1024 + 17];
    /**
     * Synchronized because the server's handler thread adds to the list while the test thread
     * reads it.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private DownloadTaskManager manager;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < content.length; i++) {
            // Each byte is the low eight bits of i * 31 + 7, so index 0 holds 7 and index 1 holds
            // 38. A download written at a wrong offset therefore fails assertArrayEquals.
            content[i] = (byte) (i * 31 + 7);
        }
        // Port 0 asks the system for a free port, and url reads the chosen port back from
        // getAddress. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/font.ttf", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Parses "bytes=N-": substring(6) skips the six characters "bytes=" and stops at the
            // dash, so "bytes=40000-" gives 40000. Any end value after the dash is ignored.
            int start = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (range != null) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + start + "-" + (content.length - 1) + "/" + content.length);
            }
            // A ranged request gets 206 with only the remaining bytes, for example 102417 - 40000
            // = 62417. A request without a range gets 200 with the whole file.
            exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - start);
            OutputStream out = exchange.getResponseBody();
            out.write(content, start, content.length - start);
            out.close();
        });
        server.start();
        manager = DownloadTaskManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (DownloadTask task : manager.getAllDownloadTask()) {
            manager.deleteDownloadTask(task);
        }
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the task and waits for it to finish or fail. */
    private DownloadState run(DownloadTask task) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The latch opens at the first reported state other than DOWNLOADING, which covers both
        // FINISHED and FAILED.
        manager.addListener(task, t -> {
            if (t.getDownloadState() != DownloadState.DOWNLOADING) {
                done.countDown();
            }
        });
        manager.continueDownload(task);
        // Bounds the wait at ten seconds, so a task that never ends fails the test instead of
        // hanging it.
        assertTrue("download did not end", done.await(10, TimeUnit.SECONDS));
        return task.getDownloadState();
    }

    @Test
    public void runsATaskToItsEnd() throws Exception {
        File file = new File(tmp.getRoot(), "fonts/font.ttf");
        DownloadTask task = new DownloadTask(url("/font.ttf"), file.getPath());

        assertEquals(DownloadState.FINISHED, run(task));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertEquals(content.length, task.getDownloadedBytes());
        // A single "null" means exactly one request was made, and it carried no Range header.
        assertEquals(Arrays.asList("null"), ranges);
        // Once finished, the task is gone from the downloading list but is still found by its URL,
        // and it no longer counts as running.
        assertTrue(manager.getDownloadingTask().isEmpty());
        assertEquals(task, manager.getDownloadingTask(url("/font.ttf")));
        assertFalse(manager.existRunningTask(task));
    }

    @Test
    public void resumesFromTheBytesOnDisk() throws Exception {
        File file = tmp.newFile("part.ttf");
        FileOutputStream out = new FileOutputStream(file);
        // The first 40000 bytes already on disk must make the manager ask for "bytes=40000-" and
        // append the rest, so the file ends up equal to content.
        out.write(content, 0, 40000);
        out.close();

        DownloadTask task = new DownloadTask(url("/font.ttf"), file.getPath());
        assertEquals(DownloadState.FINISHED, run(task));
        assertEquals(Arrays.asList("bytes=40000-"), ranges);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failsOnAMissingFile() throws Exception {
        // No context is registered for /missing.ttf, so the JDK server answers 404.
        DownloadTask task = new DownloadTask(url("/missing.ttf"), new File(tmp.getRoot(), "m.ttf").getPath());
        assertEquals(DownloadState.FAILED, run(task));
        assertTrue(manager.getDownloadingTask().isEmpty());
    }

    @Test
    public void deletingATaskForgetsItAndItsFile() throws Exception {
        File file = new File(tmp.getRoot(), "d.ttf");
        DownloadTask task = new DownloadTask(url("/font.ttf"), file.getPath());
        // The end state is ignored here; the test only needs the file to exist and the task to be
        // registered before the delete.
        run(task);
        manager.deleteDownloadTask(task);
        assertFalse(file.exists());
        assertNull(manager.getDownloadingTask(url("/font.ttf")));
        assertTrue(manager.getAllDownloadTask().isEmpty());
    }
}
