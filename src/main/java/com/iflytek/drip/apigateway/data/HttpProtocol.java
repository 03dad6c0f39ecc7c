/*
 * URL schemes in lower case, so name() gives "http" or "https".
 */
package com.iflytek.drip.apigateway.data;

public enum HttpProtocol {
	http, https
}
