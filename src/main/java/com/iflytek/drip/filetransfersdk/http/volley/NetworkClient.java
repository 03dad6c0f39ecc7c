package com.iflytek.drip.filetransfersdk.http.volley;

import com.iflytek.drip.filetransfersdk.http.volley.toolbox.NetworkRequest;

/** Runs requests on its own threads. */
public interface NetworkClient {

	/**
	 * Returns at once; the request's listeners are then called on a pool thread.
	 */
	void add(NetworkRequest request);
}
