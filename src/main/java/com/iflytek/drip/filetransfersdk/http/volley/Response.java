/*
 * Listener types for HttpDataRequest: success gets the request and body, error gets a VolleyError.
 */
package com.iflytek.drip.filetransfersdk.http.volley;

public final class Response {

	private Response() {
	}

	public interface ResponseSuccessListener<T> {
		<R> void onSuccess(R request, T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}

	public interface ResponseListener2 extends VolleyListeners.ResponseListener2 {
	}
}
