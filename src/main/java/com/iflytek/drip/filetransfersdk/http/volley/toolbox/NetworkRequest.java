/*
 * Holds one request's method, url and listeners plus a cancel flag. The network client reads the
 * getters and calls the deliver methods. Subclasses override getHeaders, getBody,
 * getBodyContentType and getOffset to shape what is sent.
 */
package com.iflytek.drip.filetransfersdk.http.volley.toolbox;

import com.iflytek.drip.filetransfersdk.http.volley.AuthFailureError;
import com.iflytek.drip.filetransfersdk.http.volley.VolleyError2;
import com.iflytek.drip.filetransfersdk.http.volley.VolleyListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request for the network client: its method, url, headers and body, and the listeners
 * that get its response.
 */
public class NetworkRequest {

	public interface Method {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}

	private final int method;
	private final String url;
	private final VolleyListeners.ResponseListener<String> responseListener;
	private final VolleyListeners.ErrorListener errorListener;
	/**
	 * Optional; when set, the client hands it the response headers and possibly the body before
	 * the response listener is called.
	 */
	private VolleyListeners.ResponseListener2 resultListener;
	/**
	 * Volatile, so a cancel from another thread is seen by the client's worker thread.
	 */
	private volatile boolean canceled;

	public NetworkRequest(String url, VolleyListeners.ResponseListener<String> responseListener,
			VolleyListeners.ErrorListener errorListener) {
		this(Method.GET, url, responseListener, errorListener);
	}

	public NetworkRequest(int method, String url, VolleyListeners.ResponseListener<String> responseListener,
			VolleyListeners.ErrorListener errorListener) {
		this.method = method;
		this.url = url;
		this.responseListener = responseListener;
		this.errorListener = errorListener;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public void setResultListener(VolleyListeners.ResponseListener2 resultListener) {
		this.resultListener = resultListener;
	}

	public VolleyListeners.ResponseListener2 getResultListener() {
		return resultListener;
	}

	/**
	 * Only sets the flag; the client checks it before connecting, before sending, between body
	 * reads and before delivering, so a cancelled request may get no callback at all.
	 */
	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public Map<String, String> getHeaders() {
		return new HashMap<String, String>();
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** Bytes of the resource that come before this request's range. */
	public long getOffset() {
		return 0;
	}

	/** The body to send; params are the request's headers, which the body may add to. */
	public byte[] getBody(Map<String, String> params) throws AuthFailureError {
		// Null, the default, sends no body.
		return null;
	}

	public void deliverResponse(String response) {
		if (responseListener != null) {
			responseListener.onResponse(this, response);
		}
	}

	/**
	 * Null listeners are ignored, so delivery never fails for lack of one.
	 */
	public void deliverError(VolleyError2 error) {
		if (errorListener != null) {
			errorListener.onErrorResponse(error);
		}
	}
}
