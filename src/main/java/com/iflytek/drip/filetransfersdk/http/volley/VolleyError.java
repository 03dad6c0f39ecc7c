/*
 * The VolleyError2 kind that Response error listeners receive.
 */
package com.iflytek.drip.filetransfersdk.http.volley;

public class VolleyError extends VolleyError2 {

	public VolleyError(int errorCode, String message) {
		super(errorCode, message);
	}
}
