/*
 * Runs each request on a thread of one pool shared by every client. It opens the connection, sets
 * timeouts, method, headers and any body, and checks the status. It then passes the response
 * headers to the request's result listener and reads the body, either streaming it to that
 * listener or collecting it as a UTF-8 string. Cancellation is polled at each stage. The monitor
 * listener hears of every attempt that gets past the first cancel check, with its status and
 * elapsed time.
 */
package com.iflytek.drip.filetransfersdk.http.volley;

import android.os.SystemClock;

import com.iflytek.drip.filetransfersdk.http.common.ErrorCodes;
import com.iflytek.drip.filetransfersdk.http.volley.toolbox.AbstractHttpStack;
import com.iflytek.drip.filetransfersdk.http.volley.toolbox.NetworkRequest;
import com.iflytek.drip.filetransfersdk.logmonitor.MonitorListener;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request on a shared pool over HttpURLConnection (or the given stack), hands the
 * response to the request's result listener as it comes and ends with its response or error
 * listener.
 */
public class NetworkClientImpl implements NetworkClient {

	private static final String TAG = "NetworkClient";
	/**
	 * Static, so every client shares it; a cached pool starts a new thread whenever none is idle,
	 * so requests never wait behind one another.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final AbstractHttpStack httpStack;
	/**
	 * Pause after each body chunk, slowing the read; zero or less means no pause.
	 */
	private final long sleepMilliSecond;
	private final MonitorListener monitorListener;

	public NetworkClientImpl(AbstractHttpStack httpStack, long sleepMilliSecond, MonitorListener monitorListener) {
		this.httpStack = httpStack;
		this.sleepMilliSecond = sleepMilliSecond;
		this.monitorListener = monitorListener;
	}

	@Override
	public void add(final NetworkRequest request) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		});
	}

	private static String methodName(int method) {
		switch (method) {
			case NetworkRequest.Method.POST:
				return "POST";
			case NetworkRequest.Method.PUT:
				return "PUT";
			case NetworkRequest.Method.DELETE:
				return "DELETE";
			default:
				return "GET";
		}
	}

	void perform(NetworkRequest request) {
		if (request.isCanceled()) {
			return;
		}
		long start = SystemClock.elapsedRealtime();
		// Stays -1 for the monitor when the request fails before a response code is read.
		int status = -1;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(request.getUrl());
			conn = httpStack != null ? httpStack.openConnection(url) : (HttpURLConnection) url.openConnection();
			int timeout = DownloadMgrCreator.instance().getTimeoutMs();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(methodName(request.getMethod()));
			// A copy, so getBody can add headers; they are applied to the connection only after
			// the body is built.
			Map<String, String> headers = new HashMap<String, String>();
			if (request.getHeaders() != null) {
				headers.putAll(request.getHeaders());
			}
			// A GET never asks for a body; an AuthFailureError from getBody is a VolleyError2 and
			// is delivered as it is, with code -1.
			byte[] body = request.getMethod() == NetworkRequest.Method.GET ? null : request.getBody(headers);
			if (request.isCanceled()) {
				return;
			}
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", request.getBodyContentType());
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			status = conn.getResponseCode();
			// Any status outside 2xx, such as 304 or 404, is delivered as an error whose code is
			// that status.
			if (status < 200 || status >= 300) {
				throw new VolleyError(status, "http status " + status);
			}
			Map<String, String> responseHeaders = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
				if (field.getKey() != null && field.getValue() != null && !field.getValue().isEmpty()) {
					responseHeaders.put(field.getKey(), field.getValue().get(0));
				}
			}
			VolleyListeners.ResponseListener2 resultListener = request.getResultListener();
			boolean toListener = resultListener != null && resultListener.isAllowDataToBackBusiness();
			if (resultListener != null) {
				// After a followed redirect the connection's URL can differ from the request URL;
				// its last path segment is the file name, so "/files/a.apk" gives "a.apk" and a
				// path ending in "/" gives "".
				String path = conn.getURL().getPath();
				int result = resultListener.onStart(conn.getContentLengthLong(), conn.getContentType(),
						conn.getHeaderField("Content-Disposition"), path.substring(path.lastIndexOf('/') + 1),
						conn.getHeaderField("Content-Location"), request.getUrl(), responseHeaders);
				if (result == -2) {
					return;
				} else if (result != 0) {
					// delivered here, as the listener may have cancelled the request only to stop its body
					request.deliverError(new VolleyError(result, null));
					return;
				}
			}
			// With data going to the listener nothing is collected, and the response delivered at
			// the end is an empty string.
			ByteArrayOutputStream collected = toListener ? null : new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int read;
				// Cancel is checked before each read, so a cancelled request stops at the next
				// chunk and gets neither response nor error.
				while (!request.isCanceled() && (read = in.read(buffer)) != -1) {
					if (toListener) {
						resultListener.onData(buffer, read);
					} else {
						collected.write(buffer, 0, read);
					}
					if (sleepMilliSecond > 0) {
						Thread.sleep(sleepMilliSecond);
					}
				}
			} finally {
				in.close();
			}
			if (!request.isCanceled()) {
				request.deliverResponse(collected == null ? "" : collected.toString("UTF-8"));
			}
		} catch (VolleyError2 e) {
			if (!request.isCanceled()) {
				request.deliverError(e);
			}
		} catch (Exception e) {
			// Other failures, including an interrupted sleep, become ERROR_UNKNOWN with the
			// exception's message.
			Logging.e(TAG, "request failed: " + request.getUrl(), e);
			if (!request.isCanceled()) {
				request.deliverError(new VolleyError(ErrorCodes.ERROR_UNKNOWN, e.getMessage()));
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on the early returns inside the try too, but not when the request was cancelled
			// before it.
			if (monitorListener != null) {
				monitorListener.onRequestEnd(request.getUrl(), status, SystemClock.elapsedRealtime() - start);
			}
		}
	}
}
