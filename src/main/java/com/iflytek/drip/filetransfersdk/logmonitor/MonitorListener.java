package com.iflytek.drip.filetransfersdk.logmonitor;

/** Told of each request the network client has ended: its url, HTTP status (or -1) and time taken. */
public interface MonitorListener {

	/**
	 * Called on the request's pool thread, once per run.
	 */
	void onRequestEnd(String url, int statusCode, long costMillis);
}
