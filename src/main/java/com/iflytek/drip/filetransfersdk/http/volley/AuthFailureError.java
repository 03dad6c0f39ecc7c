package com.iflytek.drip.filetransfersdk.http.volley;

/** The request body or headers could not be made. */
public class AuthFailureError extends VolleyError {

	public AuthFailureError(String message) {
		// Code -1, as this fails before any response exists, so there is no HTTP status.
		super(-1, message);
	}
}
