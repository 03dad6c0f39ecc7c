/*
 * Sends requests through RequestManager2.requestRx to a server on loopback and checks the parsed
 * ResultDto. startServer runs a daemon thread that accepts connections until the socket is closed,
 * records each request line, and answers with whatever status and body the fields hold at that
 * moment; request sets those fields before sending, so each call gets its own answer. Every call
 * expects exactly one value, since HTTP errors, bad JSON and refusals all come back as values
 * carrying an error type or return code rather than as errors.
 */
package com.alnedex.hmreader.common.http;

import com.alnedex.hmreader.app.rx.ResultDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A request built with HttpRequest, sent through RequestManager2 to a server on loopback and
 * parsed into a ResultDto; and how each kind of failure comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManager2Test {

    /**
     * The type that the "data" object is parsed into; its public fields match the keys name and
     * count.
     */
    public static class Item {
        public String name;
        public int count;
    }

    private ServerSocket server;
    /**
     * Volatile because the test thread writes these and the server thread reads them.
     */
    private volatile int status;
    private volatile String body;
    private volatile String lastRequestLine;

    @Before
    public void startServer() throws Exception {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Closing the socket in stopServer makes accept throw, and the loop then ends.
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                        // The first line is the request line, such as "GET /api/item?...
                        // HTTP/1.1"; the first test checks its start.
                        lastRequestLine = in.readLine();
                        String line;
                        while ((line = in.readLine()) != null && line.length() > 0) {
                        }
                        // The body must already be set when a request arrives; request sets it
                        // before sending.
                        byte[] bytes = body.getBytes("UTF-8");
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: application/json\r\nContent-Length: "
                                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                        out.write(bytes);
                        out.flush();
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private ResultDto<Item> request(int status, String body) throws Exception {
        this.status = status;
        this.body = body;
        HttpRequest request = HttpRequest.create().useGet()
                .setUrl("http://127.0.0.1:" + server.getLocalPort() + "/api/item");
        TestObserver<ResultDto<Item>> observer = RequestManager2.getInstance()
                .<Item, ResultDto<Item>>requestRx(request, Item.class, "tag").test();
        // Polls up to 500 rounds of 10 ms, idling the main looper so the answer posted there is
        // delivered.
        for (int i = 0; i < 500 && observer.valueCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Exactly one value; an error or a second value fails here.
        observer.assertValueCount(1);
        return observer.values().get(0);
    }

    @Test
    public void sendsARequestAndParsesTheData() throws Exception {
        // With return code "0000" the result counts as success and data holds the parsed Item.
        ResultDto<Item> result = request(200, "{\"returnCode\":\"0000\",\"returnMsg\":\"ok\",\"data\":{\"name\":\"书\",\"count\":3}}");
        assertTrue(result.success());
        assertEquals("书", result.data.name);
        assertEquals(3, result.data.count);
        assertEquals("tag", result.tag);
        // The request line has a query part after the path even though no parameters were set.
        assertTrue(lastRequestLine.startsWith("GET /api/item?"));
    }

    @Test
    public void reportsHttpErrorsBadJsonAndRefusals() throws Exception {
        // A 500 answer gives error type HTTP with the status kept in httpCode.
        ResultDto<Item> httpError = request(500, "{}");
        assertEquals(ResultDto.ERROR_TYPE_HTTP, httpError.errorType);
        assertEquals(500, httpError.httpCode);

        // A 200 whose body is not JSON gives the business error type with the parse exception
        // attached.
        ResultDto<Item> badJson = request(200, "<html>not json</html>");
        assertEquals(ResultDto.ERROR_TYPE_BUSI, badJson.errorType);
        assertNotNull(badJson.exp);

        // Valid JSON with another return code is not a success; the code and returnMsg are copied
        // onto the result.
        ResultDto<Item> refused = request(200, "{\"returnCode\":\"1001\",\"returnMsg\":\"未登录\"}");
        assertFalse(refused.success());
        assertEquals("1001", refused.returnCode);
        assertEquals("未登录", refused.message);
    }
}
