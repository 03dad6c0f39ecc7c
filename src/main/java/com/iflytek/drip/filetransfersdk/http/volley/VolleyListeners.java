package com.iflytek.drip.filetransfersdk.http.volley;

import java.util.Map;

/**
 * Listener types of NetworkRequest; this ErrorListener takes VolleyError2, unlike
 * Response.ErrorListener.
 */
public final class VolleyListeners {

	private VolleyListeners() {
	}

	/** Gets the response body once the request has ended without error. */
	public interface ResponseListener<T> {
		<R> void onResponse(R request, T response);
	}

	public interface SuccessListener<T> extends ResponseListener<T> {
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError2 error);
	}

	/**
	 * Gets the response as it comes: onStart with its headers (a result other than 0 ends the
	 * request: -2 quietly, any other as that error code), then the body in pieces when
	 * isAllowDataToBackBusiness.
	 */
	public interface ResponseListener2 {
		int onStart(long contentLength, String contentType, String contentDisposition, String fileName,
				String contentLocation, String url, Map<String, String> headers);

		/**
		 * data is reused after the call; only its first dataLength bytes are valid.
		 */
		void onData(byte[] data, int dataLength);

		boolean isAllowDataToBackBusiness();
	}
}
