/*
 * Runs DownloadService against a one-shot HTTP server on loopback. serveOnce starts a daemon
 * thread that accepts a single connection, skips the request headers and writes a fixed status and
 * body; enqueue inserts a row into the downloading table pointing at that server, then creates and
 * starts the service through Robolectric. Each test then polls the provider, sleeping 10 ms and
 * idling the main looper each round, until the row has moved to the downloaded table or reached a
 * finished status, and closes the server afterwards.
 */
package com.alnedex.hmreader.common.download;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A download put in the downloading table is fetched by DownloadService and, once complete, moved
 * to the downloaded table with its file on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Answers one request on loopback with the given status and body.
     */
    private static ServerSocket serveOnce(final int status, final byte[] content) throws Exception {
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only one connection is accepted, so a retry or second request from the
                    // service would get no answer.
                    Socket socket = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    // Reads up to the blank line that ends the headers; a GET has no body to read.
                    while ((line = in.readLine()) != null && line.length() > 0) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length tells the client where the body ends; for the 20000-byte case
                    // the header says 20000, which is what the file length is checked against.
                    out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: audio/mpeg\r\nContent-Length: " + content.length
                            + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    out.write(content);
                    out.close();
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        });
        // Daemon, so a thread still blocked in accept does not keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    private static String enqueue(Application app, ServerSocket server, File target) {
        // The url ends with the target's file name, for example "/audio/1.mp3"; the tests find
        // rows by this exact string.
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/audio/" + target.getName();
        ContentValues values = new ContentValues();
        values.put("title", "第一章");
        values.put("uri", url);
        values.put("_data", target.getPath());
        values.put("control", 0);
        app.getContentResolver().insert(DownloadContract.contentUri, values);
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        return url;
    }

    @Test
    public void downloadsAFileAndMovesItToDownloaded() throws Exception {
        // 20000 bytes whose values wrap every 256; only the length of the written file is checked.
        final byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        ServerSocket server = serveOnce(200, content);
        Application app = RuntimeEnvironment.getApplication();
        File target = new File(app.getCacheDir(), "1.mp3");
        String url = enqueue(app, server, target);
        boolean moved = false;
        // Up to 500 rounds of 10 ms before giving up.
        for (int i = 0; i < 500 && !moved; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            Cursor done = app.getContentResolver().query(DownloadedContract.contentUri, null, "uri=?", new String[]{url}, null);
            // Done when exactly one downloaded row has this url.
            moved = done != null && done.getCount() == 1;
            if (done != null) {
                done.close();
            }
        }
        server.close();

        assertTrue(moved);
        Cursor left = app.getContentResolver().query(DownloadContract.contentUri, null, "uri=?", new String[]{url}, null);
        // The row is gone from the downloading table, so the download was moved, not copied.
        assertEquals(0, left.getCount());
        left.close();
        assertEquals(content.length, target.length());
    }

    @Test
    public void aRefusedDownloadIsMarkedFailedAndStays() throws Exception {
        // A 404 with an empty body.
        ServerSocket server = serveOnce(404, new byte[0]);
        Application app = RuntimeEnvironment.getApplication();
        String url = enqueue(app, server, new File(app.getCacheDir(), "2.mp3"));
        int status = 0;
        // The loop ends once the contract calls the read status finished, or after 500 rounds.
        for (int i = 0; i < 500 && !DownloadContract.isFinished(status); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            Cursor row = app.getContentResolver().query(DownloadContract.contentUri, null, "uri=?", new String[]{url}, null);
            // If no row is found this round, the last status read is kept.
            if (row.moveToFirst()) {
                status = row.getInt(row.getColumnIndex("status"));
            }
            row.close();
        }
        server.close();
        // A refused download ends failed, stays in the downloading table and never reaches the
        // downloaded one.
        assertTrue(DownloadContract.isFailed(status));
        Cursor done = app.getContentResolver().query(DownloadedContract.contentUri, null, "uri=?", new String[]{url}, null);
        assertEquals(0, done.getCount());
        done.close();
    }
}
