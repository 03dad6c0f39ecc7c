/*
 * Gateway stages a request can target: RELEASE, PRE or TEST.
 */
package com.iflytek.drip.apigateway.data;

public enum Stage {
	RELEASE, PRE, TEST
}
