/*
 * The HTTP request methods that a gateway request can use.
 */
package com.iflytek.drip.apigateway.data;

public enum HttpMethod {
	GET, POST, PUT, DELETE, HEAD, PATCH
}
