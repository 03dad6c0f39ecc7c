/*
 * Body encoding choices for gateway requests: none or GZIP compression.
 */
package com.iflytek.drip.apigateway.data;

public enum ContentEncoding {
	NONE, GZIP
}
