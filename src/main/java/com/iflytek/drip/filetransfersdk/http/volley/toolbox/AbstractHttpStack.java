package com.iflytek.drip.filetransfersdk.http.volley.toolbox;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the connections of the network client, in place of a plain URL.openConnection. */
public abstract class AbstractHttpStack {

	/**
	 * The client then sets the timeouts, method and headers, over any set here.
	 */
	public abstract HttpURLConnection openConnection(URL url) throws IOException;
}
