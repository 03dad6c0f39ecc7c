/*
 * Robolectric test of the stats SDK from the event to the server and back. A JDK HttpServer on a
 * free local port plays the stats server: it decodes each request (xor, then gzip, then protobuf),
 * answers an anonymous login with the uid "uid-7" and records the log JSON of each upload. The
 * test puts an app id and channel into the manifest meta-data, points the SDK at that server
 * through initConfig and sends one "oplog" event. It then waits for three results: the upload, an
 * empty log table in the SDK's database, and the uid through onUid. uploadedLogs and uids are
 * written on the server's and the main looper's threads and read on the test thread.
 */
package com.iflytek.statssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.protobuf.nano.MessageNano;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos;
import com.iflytek.statssdk.entity.pb.nano.UplogProtos;
import com.iflytek.statssdk.interfaces.ILogConfiguration;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.statssdk.upload.RealTimeUploadDelay;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerJobTest {

    /**
     * Created inside the test on an ephemeral port; tearDown stops it with no delay.
     */
    private HttpServer server;
    /** The log JSON of each uplog request the stats server got. */
    private final List<String> uploadedLogs = new CopyOnWriteArrayList<String>();
    /**
     * Each uid the SDK passes to onUid, in order of arrival.
     */
    private final List<String> uids = new CopyOnWriteArrayList<String>();

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Xors every byte with the key, repeated from its start: for key "12345", byte 7 uses key[7 %
     * 5] = '3'. Applying it twice restores the data, so one routine decodes the request and
     * encodes the reply. The key is never empty here, since a length is always appended.
     */
    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /**
     * Reads the stream to its end in 4 KB steps and gives all the bytes read.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The stats server's side of the protocol: xor keyed by the request time and length, over gzip, over protobuf. */
    private void handle(HttpExchange exchange) throws IOException {
        // Android's Uri parses the query and yields c, the command, and t, the time that keys the
        // xor.
        Uri uri = Uri.parse(exchange.getRequestURI().toString());
        String cmd = uri.getQueryParameter("c");
        String time = uri.getQueryParameter("t");
        byte[] body = readAll(exchange.getRequestBody());
        // Undoes the client's steps in reverse: xor with t plus the body length (t = "123" and a
        // 45-byte body give the key "12345"), then gunzip, leaving the protobuf bytes.
        byte[] proto = readAll(new GZIPInputStream(new ByteArrayInputStream(xor(body, (time + body.length).getBytes()))));
        CommonProtos.CommonResponse ok = new CommonProtos.CommonResponse();
        ok.retCode = "000000";
        MessageNano answer;
        // Command "1017" is answered as an anonymous login, and its decoded request is not parsed;
        // any other command is taken as a log upload.
        if ("1017".equals(cmd)) {
            AnonLogin.AnonLoginResponse response = new AnonLogin.AnonLoginResponse();
            response.base = ok;
            response.userInfo = new AnonLogin.UserInfo();
            response.userInfo.uid = "uid-7";
            answer = response;
        } else {
            UplogProtos.UplogRequest request = UplogProtos.UplogRequest.parseFrom(proto);
            // Only the first mime part's data is recorded, as UTF-8 text; the test later parses it
            // as a JSON array of logs.
            uploadedLogs.add(new String(request.base.mimes[0].data, "UTF-8"));
            UplogProtos.UplogResponse response = new UplogProtos.UplogResponse();
            response.base = ok;
            answer = response;
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gz);
        out.write(MessageNano.toByteArray(answer));
        out.close();
        // The reply's key uses the length of the gzip bytes, which is the body length the client
        // receives, not the request's length.
        byte[] reply = xor(gz.toByteArray(), (time + gz.size()).getBytes());
        // The exact length goes in the header, so the reply is sent with a fixed Content-Length.
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream os = exchange.getResponseBody();
        os.write(reply);
        os.close();
    }

    /**
     * Counts the rows of table lt in "statssdk_log.db". Gives -1 while the file is missing or the
     * query fails (as when the table is not yet made), else the row count, so 0 means the table
     * exists and is empty.
     */
    private static int storedLogs(Context context) {
        File db = context.getDatabasePath("statssdk_log.db");
        if (!db.exists()) {
            return -1;
        }
        // Opened read-only, so the check cannot change the SDK's store.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor cursor = database.rawQuery("select count(*) from lt", null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (Exception noTableYet) {
            return -1;
        } finally {
            database.close();
        }
    }

    @Test
    public void eventIsStoredUploadedToTheStatsServerAndThenRemoved() throws Exception {
        // Port 0 lets the system choose a free port; statsUrl reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path goes to handle, and the exchange is closed even when handle throws.
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        final String statsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/stats";
        Context context = RuntimeEnvironment.getApplication();
        // The stats ids an app declares in its manifest meta-data.
        ApplicationInfo app = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // A new Bundle replaces the package's meta-data; the channel put here is expected back as
        // "df" in the uploaded log data.
        app.metaData = new Bundle();
        app.metaData.putString("IFLY_STATS_APP_ID", "app-1");
        app.metaData.putString("IFLY_STATS_APP_CHANNEL", "channel-1");
        // The test server counts in the test environment, as in a debug build.
        Logger.setDebugable(true);
        // The callbacks send the SDK's traffic to the local server, give "oplog" options with
        // importance 1 and timely 1, and answer true to isActiveLogRealTime.
        Logger.init(context, new IStatsDataInterface() {
            @Override
            public void initConfig(Context context, ILogConfiguration configuration) {
                configuration.setTestServerUrl(statsUrl);
                configuration.addLogOptions("oplog", new LogOptions.Builder().setImportanceStrategy(1)
                        .setTimelyStrategy(1).build());
            }

            @Override
            public void onUid(String uid) {
                uids.add(uid);
            }

            @Override
            public void onLoggerInitCompleted() {
            }

            @Override
            public boolean isActiveLogRealTime() {
                return true;
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", "b-3");
        // Taken just before the event is sent. A positive remaining delay means the upload would
        // wait, and the clock is moved past it below.
        long rush = RealTimeUploadDelay.getRemainingDelay(System.currentTimeMillis());
        Logger.onEvent("oplog", "oplog", "read_book", params);

        // The SDK's thread stores the event and asks for a real-time upload: at once, but in the
        // ten minutes after midnight only after the rush, by a message that is due once the
        // (Robolectric) clock has moved on that far, plus up to ten minutes.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A runnable posted to that thread's looper runs only after what was queued before it,
            // so the latch ends the wait once the event has been handled there. The thread is cast
            // to HandlerThread to reach its looper.
            if ("StatsSdkHandlerThread".equals(thread.getName())) {
                CountDownLatch handled = new CountDownLatch(1);
                new Handler(((HandlerThread) thread).getLooper()).post(handled::countDown);
                assertTrue(handled.await(60, TimeUnit.SECONDS));
            }
        }
        if (rush > 0) {
            // For example, rush = 90000 ms advances the Robolectric clock by 690000 ms, past the
            // delay plus the ten minutes, so a delayed upload message becomes due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(rush).plusMinutes(10));
        }
        // The upload and the anonymous login for the uid go out on the SDK's network threads; the
        // answer removes the logs on the SDK's thread, and the uid comes by a broadcast on the
        // main looper.
        long end = System.currentTimeMillis() + 60000;
        // Polls every 20 ms for up to a minute until there is an upload, a count of exactly 0 and
        // a uid. A count of -1 (no database or table yet) keeps it waiting, and idling the main
        // looper runs what was posted there.
        while ((uploadedLogs.isEmpty() || storedLogs(context) != 0 || uids.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one upload: the single event went out once.
        assertEquals(1, uploadedLogs.size());
        // The recorded text is a JSON array of logs, and the one event is its first element;
        // logData inside it is itself JSON text.
        JSONObject log = new JSONArray(uploadedLogs.get(0)).getJSONObject(0);
        assertEquals("oplog", log.getString("eventType"));
        assertEquals("read_book", log.getString("eventName"));
        JSONObject data = new JSONObject(log.getString("logData"));
        assertEquals("b-3", data.getString("bookId"));
        assertEquals("channel-1", data.getString("df"));
        // Uploaded logs leave the store.
        assertEquals(0, storedLogs(context));
        assertTrue(uids.contains("uid-7"));
        // getUid is expected to give the uid the server issued, the same one onUid delivered.
        assertEquals("uid-7", Logger.getUid());
    }
}
