/*
 * Drives voice training through the object the SDK registers on a WebView as
 * "ysvp_sdk_js_callback". Tests call its methods with JSON strings and read the answers from the
 * "javascript:" URLs that PageWebView records. A local HttpServer acts as the upload endpoint: it
 * checks the X-Sign, X-Cur-Time and X-Token headers with SignUtils and answers with a ret_code
 * that uploadsRefused switches. A ShadowAudioRecord source feeds a sine tone as microphone input.
 * awaitPageCall is how results come back: it advances the Robolectric main looper and its clock,
 * then takes the first matching call out of pageCalls.
 */
package com.iflytek.voiceplatform.train;

import android.app.Application;
import android.os.Environment;
import android.webkit.WebView;

import com.iflytek.voiceplatform.VoicePlatform;
import com.iflytek.voiceplatform.base.audio2.PcmAudioRecorderHelper;
import com.iflytek.voiceplatform.base.audio2.RecordCallback;
import com.iflytek.voiceplatform.base.config.ServerConfig;
import com.iflytek.voiceplatform.base.util.HexUtils;
import com.iflytek.voiceplatform.base.util.SignUtils;
import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.voiceplatform.entities.TrainTask;
import com.iflytek.voiceplatform.interfaces.ITrainListener;
import com.iflytek.voiceplatform.interfaces.IVoiceTrainer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A training sentence as the training page drives it through the SDK's JavaScript interface: the
 * noise is checked, the sentence recorded to a WAV file and the file uploaded as a training step
 * to a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTrainingTest {

    private HttpServer server;
    /**
     * Written by loadUrl on whatever thread the SDK calls it from and read by awaitPageCall, so
     * both sides lock on the list itself.
     */
    private final List<String> pageCalls = new ArrayList<String>();
    /**
     * The upload handler's thread writes these and the test thread reads them, hence volatile.
     * uploaded stays null until a request reaches the server, which lets a test prove that nothing
     * was sent.
     */
    private volatile byte[] uploaded;
    private volatile boolean signatureValid;
    private volatile boolean uploadsRefused;

    /** The page's side: every "javascript:" call the SDK makes. */
    private class PageWebView extends WebView {
        PageWebView(Application app) {
            super(app);
        }

        @Override
        public void loadUrl(String url) {
            // loadUrl is overridden, so nothing is loaded and each URL is only recorded.
            synchronized (pageCalls) {
                pageCalls.add(url);
            }
        }
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the API URL is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/train/uploadfile/wav", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = readAll(exchange.getRequestBody());
                uploaded = body;
                // The handler answers with the first code normally and with the second once
                // uploadsRefused is set; the refusal test expects the second code as the page's
                // errorCode.
                String retCode = uploadsRefused ? "100021" : "000000";
                long time = Long.parseLong(exchange.getRequestHeaders().getFirst("X-Cur-Time"));
                // The signature is recomputed over the raw body, using the "secret" passed to
                // VoicePlatform.initialize and the client's time header. Both the signature and
                // the token must match. A missing X-Cur-Time makes parseLong throw inside the
                // handler.
                signatureValid = SignUtils.sign("secret", time, body)
                        .equals(exchange.getRequestHeaders().getFirst("X-Sign"))
                        && "user-token".equals(exchange.getRequestHeaders().getFirst("X-Token"));
                // audio_url goes out plain here, and the page is expected to receive it
                // hex-encoded as fileUrl.
                byte[] answer = ("{\"base\":{\"ret_code\":\"" + retCode + "\",\"ret_desc\":\"ok\"},"
                        + "\"audio_url\":\"http://127.0.0.1/step1.wav\"}").getBytes("utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        ServerConfig.setApiUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the microphone hears a tone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // sample carries on across reads, so the tone stays continuous between buffers.
            private int sample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Writes 16-bit little-endian samples of amplitude 3000. For example, sample 16
                // gives sin(1.6)*3000 ≈ 2998 = 0x0BB6, stored as bytes 0xB6 then 0x0B. The bound i
                // + 1 < end leaves an odd last byte unwritten, though the full size is still
                // reported as read.
                for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
                    short value = (short) (Math.sin(sample++ * 0.1) * 3000);
                    audioData[i] = (byte) value;
                    audioData[i + 1] = (byte) (value >> 8);
                }
                return sizeInBytes;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears the static URL so later tests do not keep this server's port.
        ServerConfig.setApiUrl(null);
        ShadowAudioRecord.clearSource();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the main looper (and its clock) until the page gets the named call; returns its JSON. */
    private JSONObject awaitPageCall(String method) throws Exception {
        // Calls have the form javascript:method('json'). Cutting off the prefix and the last two
        // characters, "')", leaves the JSON; for example
        // javascript:notifyRecordBegin('{"id":"r1"}') yields {"id":"r1"}.
        String prefix = "javascript:" + method + "('";
        // Up to 300 rounds, each advancing 50 ms of looper time and sleeping 20 ms, so the method
        // gives up after about 15 s of clock time. A matched call is removed, so repeated calls
        // with one name come back in arrival order.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            synchronized (pageCalls) {
                for (String call : pageCalls) {
                    if (call.startsWith(prefix)) {
                        // Returning straight after the remove keeps the iteration from going on
                        // over a changed list.
                        pageCalls.remove(call);
                        return new JSONObject(call.substring(prefix.length(), call.length() - 2));
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(method + " never called; page got " + pageCalls);
    }

    /**
     * Kept so that each test can call stopTrain at its end.
     */
    private IVoiceTrainer trainer;
    /**
     * Filled by onTrainFinish.
     */
    private final List<TrainTask> finished = new ArrayList<TrainTask>();

    /** Starts training in a page and returns the page's handle on the SDK. */
    private JsActionHandler startTraining() {
        Application app = RuntimeEnvironment.getApplication();
        // "secret" here is the same key the upload handler uses to check X-Sign.
        VoicePlatform.initialize(app, "app-id", "secret");
        trainer = VoicePlatform.getVoiceTrainer();
        // Permission is reported as held and any request succeeds at once, so recording never
        // waits on a prompt.
        trainer.setVoiceTrainAbility(new IVoiceTrainAbility() {
            @Override
            public boolean hasRecordPerssion() {
                return true;
            }

            @Override
            public void requestRecordPermission(IPermissionResultListener listener) {
                listener.onSuccess();
            }
        });
        WebView webView = new PageWebView(app);
        trainer.startTrain(webView, "user", "user-token", TrainMode.PERSON_VOICE, new ITrainListener() {
            @Override
            public void onTrainFinish(List<TrainTask> trainTasks) {
                finished.addAll(trainTasks);
            }

            @Override
            public void onTrainError(String errorCode, String errorDesc) {
            }

            @Override
            public void onPageFinish() {
            }
        });
        // The shadow returns the object the SDK registered under this name, and the tests call it
        // as the page would.
        JsActionHandler page = (JsActionHandler) shadowOf(webView).getJavascriptInterface("ysvp_sdk_js_callback");
        assertNotNull(page);
        return page;
    }

    @Test
    public void sentenceIsNoiseCheckedRecordedAndUploaded() throws Exception {
        JsActionHandler page = startTraining();

        page.startNoiseDetection("{\"id\":\"n1\",\"time\":\"1\"}");
        assertEquals(1, awaitPageCall("notifyNoiseComplete").getInt("code"));

        page.startRecord("{\"id\":\"r1\"}");
        assertEquals("r1", awaitPageCall("notifyRecordBegin").getString("id"));
        // Gives the recorder about 300 ms of tone, enough for the upload to exceed a 44-byte WAV
        // header plus 1000 bytes.
        Thread.sleep(300);
        page.stopRecord("{\"id\":\"r1\"}");
        // filePath comes back hex-encoded and is passed to uploadFile unchanged.
        String hexPath = awaitPageCall("notifyRecordEnd").getString("filePath");

        // The token goes in hex-encoded, while the handler compares X-Token with the plain
        // "user-token", so the upload carries the decoded value.
        page.uploadFile("{\"id\":\"u1\",\"token\":\"" + HexUtils.encodeHex("user-token")
                + "\",\"filePath\":\"" + hexPath + "\",\"compressCode\":\"\"}");
        JSONObject success = awaitPageCall("notifyUploadSuccess");
        assertEquals("u1", success.getString("id"));
        assertEquals("http://127.0.0.1/step1.wav", HexUtils.decodeHex(success.getString("fileUrl")));
        assertNotNull(uploaded);
        assertEquals("RIFF", new String(uploaded, 0, 4, "US-ASCII"));
        assertTrue("recorded audio follows the header", uploaded.length > 44 + 1000);
        assertTrue(signatureValid);

        page.trainFinish("{\"id\":\"f1\",\"taskIds\":[{\"taskId\":\"t1\",\"type\":1}]}");
        // Checked without idling the looper, so onTrainFinish has to run before trainFinish
        // returns.
        assertEquals("t1", finished.get(0).getId());
        trainer.stopTrain();
    }

    @Test
    public void aSecondNoiseCheckIsRefusedAndTheFirstStillCompletes() throws Exception {
        JsActionHandler page = startTraining();

        page.startNoiseDetection("{\"id\":\"n1\",\"time\":\"1\"}");
        // The second request arrives while the first is still running. It is answered first with
        // code 0 and its own id, and the first still completes with code 1.
        page.startNoiseDetection("{\"id\":\"n2\",\"time\":\"1\"}");
        JSONObject refused = awaitPageCall("notifyNoiseComplete");
        assertEquals("n2", refused.getString("id"));
        assertEquals(0, refused.getInt("code"));
        JSONObject done = awaitPageCall("notifyNoiseComplete");
        assertEquals("n1", done.getString("id"));
        assertEquals(1, done.getInt("code"));
        trainer.stopTrain();
    }

    @Test
    public void refusedRequestsReachThePageAsErrors() throws Exception {
        JsActionHandler page = startTraining();

        // Stopping with no recording running is expected to give 605. Stopping with an id other
        // than the current one is expected to give 604, and the real recording continues until it
        // is stopped with its own id.
        page.stopRecord("{\"id\":\"r1\"}");
        assertEquals("605", awaitPageCall("notifyRecordError").getString("errorCode"));

        page.startRecord("{\"id\":\"r2\"}");
        awaitPageCall("notifyRecordBegin");
        page.stopRecord("{\"id\":\"other\"}");
        assertEquals("604", awaitPageCall("notifyRecordError").getString("errorCode"));
        page.stopRecord("{\"id\":\"r2\"}");
        String hexPath = awaitPageCall("notifyRecordEnd").getString("filePath");

        // a file outside the record directory is never sent
        page.uploadFile("{\"id\":\"u0\",\"token\":\"\",\"filePath\":\""
                + HexUtils.encodeHex(HexUtils.decodeHex(hexPath) + "/../../secret.txt") + "\"}");
        // After idling and waiting, uploaded is still null: the path that climbs out with ../..
        // never produced a request.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertNull(uploaded);

        // From here on the server answers with the refusal code. The body still arrives, so
        // uploaded is set even though the page gets an error.
        uploadsRefused = true;
        page.uploadFile("{\"id\":\"u1\",\"token\":\"" + HexUtils.encodeHex("user-token")
                + "\",\"filePath\":\"" + hexPath + "\"}");
        JSONObject error = awaitPageCall("notifyUploadError");
        assertEquals("u1", error.getString("id"));
        assertEquals("100021", error.getString("errorCode"));
        assertNotNull(uploaded);
        trainer.stopTrain();
    }

    @Test
    public void aSilentMicrophoneEndsTheRecordingOnce() throws Exception {
        // The buffer is left as it is and reported full, so the recorder hears silence.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return sizeInBytes;
            }
        });
        // Atomic because onEnd may be called from the recorder's own thread.
        final AtomicInteger ends = new AtomicInteger();
        PcmAudioRecorderHelper recorder = new PcmAudioRecorderHelper(RuntimeEnvironment.getApplication());
        recorder.prepare(new RecordCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onAudioData(byte[] data, int length) {
            }

            @Override
            public void onEnd() {
                ends.incrementAndGet();
            }
        });
        assertTrue(recorder.startRecording());
        ShadowLooper.idleMainLooper();
        // five seconds of 40 ms frames are read every 20 ms, in about 2.5 s; then a second more
        for (int i = 0; i < 500 && ends.get() == 0; i++) {
            Thread.sleep(20);
        }
        // The extra second gives a second onEnd time to happen; exactly one is required.
        Thread.sleep(1000);
        assertEquals(1, ends.get());
        recorder.releaseRecorder();
        // Idling after release runs anything the release posted before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
