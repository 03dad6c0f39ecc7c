package com.iflytek.drip.filetransfersdk.http.volley;

/** A failed request: the error code (an HTTP status or one of ErrorCodes) and a message. */
public class VolleyError2 extends Exception {

	private final int errorCode;

	/**
	 * message may be null, as for the codes a listener returns from onStart.
	 */
	public VolleyError2(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
