/*
 * Adapts Response-style listeners to a plain GET NetworkRequest, so callers get the request and
 * body on success or a VolleyError on failure; either listener may be null.
 */
package com.iflytek.drip.filetransfersdk.http.volley.toolbox;

import com.iflytek.drip.filetransfersdk.http.volley.Response;
import com.iflytek.drip.filetransfersdk.http.volley.VolleyError;
import com.iflytek.drip.filetransfersdk.http.volley.VolleyError2;
import com.iflytek.drip.filetransfersdk.http.volley.VolleyListeners;

/** A GET request whose listeners are the Response kinds. */
public class HttpDataRequest extends NetworkRequest {

	public HttpDataRequest(String url, final Response.ResponseSuccessListener<String> listener,
			final Response.ErrorListener errorListener) {
		super(url, new VolleyListeners.ResponseListener<String>() {
			@Override
			public <R> void onResponse(R request, String response) {
				if (listener != null) {
					listener.onSuccess(request, response);
				}
			}
		}, new VolleyListeners.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError2 error) {
				if (errorListener != null) {
					// A VolleyError2 that is not a VolleyError is wrapped anew with the same code
					// and message.
					errorListener.onErrorResponse(error instanceof VolleyError ? (VolleyError) error
							: new VolleyError(error.getErrorCode(), error.getMessage()));
				}
			}
		});
	}
}
