/*
 * Tests a gateway client end to end against a local HTTP server. Each test installs a handler on a
 * LoopbackServer, builds a DripApiClient pointed at it and sends one request through send. It then
 * checks both what the callback received and what the server recorded. Request bodies arrive
 * gzipped and then XOR-ed with the X-Ca-Timestamp header bytes, and the success replies are built
 * the same way, so the xor, gzip and gunzip helpers let the test act as both ends. The outcome and
 * response references carry the callback's result back to the test thread.
 */
package com.iflytek.drip.apigateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.iflytek.drip.LoopbackServer;
import com.iflytek.drip.apigateway.callback.ApiByteArrayCallback;
import com.iflytek.drip.apigateway.data.ContentEncoding;
import com.iflytek.drip.apigateway.data.EncryptionAlgorithm;
import com.iflytek.drip.apigateway.data.HttpMethod;
import com.iflytek.drip.apigateway.data.HttpProtocol;
import com.iflytek.drip.apigateway.exception.ApiException;
import com.iflytek.drip.apigateway.request.ApiRequest;
import com.iflytek.drip.apigateway.response.ApiResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiGatewayJobTest {

    /**
     * Every client gets this secret and expectedSignature signs with it, so a signature matches
     * only if the client used this same key.
     */
    private static final String SECRET = "secret-of-the-app";

    private LoopbackServer server;
    /**
     * Holds the decrypted byte[] on success or the ApiException on failure; send polls it until it
     * is non-null, so a callback that never fires leaves it null.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<Object>();
    /**
     * Set only on success, which is why the error test can assert it stays null.
     */
    private final AtomicReference<ApiResponse<byte[]>> response = new AtomicReference<ApiResponse<byte[]>>();

    @After
    public void tearDown() {
        // Null only when a test fails before creating its server.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * XOR with a repeating key: byte i uses key[i % key.length]. For example, 5 data bytes with a
     * 2-byte key use key indexes 0,1,0,1,0. Applying it twice with the same key restores the data,
     * so one helper both encrypts replies and decrypts recorded bodies. The key must be non-empty,
     * because the modulo by zero throws ArithmeticException.
     */
    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bos);
        out.write(data);
        // close writes the GZIP trailer; reading bos before it would give an incomplete stream.
        out.close();
        return bos.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return LoopbackServer.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    /** What a gateway checks: HmacSHA256 of method, four headers, the X-Ca- headers in order and the path. */
    private static String expectedSignature(LoopbackServer.Received request) throws Exception {
        // The signed text is the method, then the four standard header values each on its own
        // line, with a missing header written as an empty line. Next come the listed X-Ca- headers
        // as name:value, sorted by the TreeMap whatever order the client listed them in, and last
        // the path.
        StringBuilder sb = new StringBuilder(request.method).append('\n');
        for (String name : new String[]{"Accept", "Content-MD5", "Content-Type", "Date"}) {
            String value = request.header(name);
            sb.append(value == null ? "" : value).append('\n');
        }
        TreeMap<String, String> caHeaders = new TreeMap<String, String>();
        for (String name : request.header("X-Ca-Signature-Headers").split(",")) {
            caHeaders.put(name, request.header(name));
        }
        for (String name : caHeaders.keySet()) {
            sb.append(name).append(':').append(caHeaders.get(name)).append('\n');
        }
        sb.append(request.path);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET.getBytes("UTF-8"), "HmacSHA256"));
        // NO_WRAP keeps line breaks out of the Base64, so the result compares equal to the header
        // value.
        return Base64.encodeToString(mac.doFinal(sb.toString().getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private void send(DripApiClient client, byte[] data) throws InterruptedException {
        send(client, HttpMethod.POST, data);
    }

    /**
     * Every request goes to the same gateway, group and api with GZIP and XOR, so the handlers
     * always see the encoded form. After execute it loops at most 250 times, sleeping 20 ms and
     * idling the Robolectric main looper each time, which is about 5 s in all. Idling runs
     * whatever has been posted to the paused main looper, which lets a callback delivered there
     * set outcome. On running out it returns with outcome still null.
     */
    private void send(DripApiClient client, HttpMethod method, byte[] data) throws InterruptedException {
        ApiRequest request = new ApiRequest.Builder()
                .protocol(HttpProtocol.http)
                .method(method)
                .gataway("bind")
                .group("push")
                .api("bindUser")
                .contentEncoding(ContentEncoding.GZIP)
                .encryptionAlgorithm(EncryptionAlgorithm.XOR)
                .data(data)
                .callback(new ApiByteArrayCallback() {
                    @Override
                    public void onSuccess(byte[] result, ApiResponse<byte[]> apiResponse) {
                        response.set(apiResponse);
                        outcome.set(result);
                    }

                    @Override
                    public void onFailure(ApiException exception) {
                        outcome.set(exception);
                    }
                })
                .build();
        client.execute(request);
        for (int i = 0; i < 250 && outcome.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signedEncryptedRequestGetsItsDecryptedResponse() throws Exception {
        server = new LoopbackServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The reply is keyed by the request's own timestamp, so the client decodes "bound"
                // only if it XORs the reply with that same timestamp.
                byte[] timeStamp = exchange.getRequestHeaders().getFirst("X-Ca-Timestamp").getBytes();
                exchange.getResponseHeaders().set("X-Ca-Request-Id", "req-1");
                LoopbackServer.reply(exchange, 200, xor(gzip("bound".getBytes("UTF-8")), timeStamp));
            }
        });
        DripApiClient client = new DripApiClient.Builder().host(server.host()).appId("app-1").appSecret(SECRET).build();
        byte[] data = "user=42".getBytes("UTF-8");

        send(client, data);

        // The cast holds only on success; an ApiException in outcome would make it throw
        // ClassCastException.
        assertArrayEquals("bound".getBytes("UTF-8"), (byte[]) outcome.get());
        assertEquals("req-1", response.get().getX_ca_requestId());
        assertEquals(200, response.get().getCode());
        LoopbackServer.Received received = server.requests.get(0);
        assertEquals("/bind", received.path);
        assertEquals("app-1", received.header("X-Ca-Appid"));
        assertEquals("push", received.header("X-Ca-Group"));
        assertEquals(expectedSignature(received), received.header("X-Ca-Signature"));
        // The steps are undone in reverse, XOR first and then gunzip, which shows the client gzips
        // before it encrypts.
        byte[] plain = gunzip(xor(received.body, received.header("X-Ca-Timestamp").getBytes()));
        assertArrayEquals(data, plain);
        // The MD5 is taken over the plain data, not over the encrypted body that was sent.
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP),
                received.header("Content-MD5"));
    }

    @Test
    public void getWithoutDataCallsTheSignedPath() throws Exception {
        server = new LoopbackServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] timeStamp = exchange.getRequestHeaders().getFirst("X-Ca-Timestamp").getBytes();
                LoopbackServer.reply(exchange, 200, xor(gzip("bound".getBytes("UTF-8")), timeStamp));
            }
        });
        DripApiClient client = new DripApiClient.Builder().host(server.host()).appId("app-1").appSecret(SECRET).build();

        // With no body, expectedSignature writes empty lines for any body headers that are absent,
        // so the signature comparison still applies.
        send(client, HttpMethod.GET, null);

        LoopbackServer.Received received = server.requests.get(0);
        assertEquals("/bind", received.path);
        assertEquals(expectedSignature(received), received.header("X-Ca-Signature"));
    }

    @Test
    public void gatewayErrorReachesTheCallbackAsServerError() throws Exception {
        server = new LoopbackServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The error arrives only as this header with an empty body; the test expects the
                // client to expose it through the exception's response.
                exchange.getResponseHeaders().set("X-Ca-Error-Message", "Invalid Signature");
                LoopbackServer.reply(exchange, 400, new byte[0]);
            }
        });
        DripApiClient client = new DripApiClient.Builder().host(server.host()).appId("app-1").appSecret(SECRET).build();

        send(client, "user=42".getBytes("UTF-8"));

        ApiException exception = (ApiException) outcome.get();
        // A 400 status is classed as SERVER, with both the status code and the response attached.
        assertEquals(ApiException.ErrorType.SERVER, exception.getErrorType());
        assertEquals(400, exception.getStatusCode());
        assertNotNull(exception.getApiResponse());
        assertEquals("Invalid Signature", exception.getApiResponse().getX_ca_errorMessage());
        assertNull(response.get());
    }

    @Test
    public void timedOutRequestIsSentOnceMoreThenFailsAsTimeout() throws Exception {
        server = new LoopbackServer(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // The sleep of 1500 ms is far past the 300 ms client timeout, so every attempt
                    // times out.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // stop
                }
                LoopbackServer.reply(exchange, 200, new byte[0]);
            }
        });
        DripApiClient client = new DripApiClient.Builder().host(server.host()).appId("app-1").appSecret(SECRET)
                .timeOut(300).build();

        send(client, "user=42".getBytes("UTF-8"));

        ApiException exception = (ApiException) outcome.get();
        assertEquals(ApiException.ErrorType.TIMEOUT, exception.getErrorType());
        // Two recorded requests are expected: the first try and one retry before the TIMEOUT
        // failure.
        assertEquals(2, server.requests.size());
    }
}
