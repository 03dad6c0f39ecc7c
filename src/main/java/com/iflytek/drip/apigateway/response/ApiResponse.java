/*
 * Holds one gateway reply as a plain bean, with a getter and a setter for each field and no other
 * logic. The caller fills it from the HTTP response and reads it back later. Nothing checks or
 * links the fields, so one instance can hold an error code and a result at the same time.
 */
package com.iflytek.drip.apigateway.response;

import java.util.Map;

/** A gateway response: status, headers, the gateway's request id and error, and the parsed result. */
public class ApiResponse<T> {

	private T result;
	/**
	 * The HTTP status code; it is an int, so it reads 0 until it is set.
	 */
	private int code;
	private String contentEncoding;
	private int contentLength;
	/**
	 * The map is stored as given, not copied, so later changes the caller makes to it show here;
	 * it holds one value per name.
	 */
	private Map<String, String> headers;
	private String x_ca_requestId;
	private String x_ca_errorCode;
	private String x_ca_errorMessage;

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public String getX_ca_requestId() {
		return x_ca_requestId;
	}

	public void setX_ca_requestId(String x_ca_requestId) {
		this.x_ca_requestId = x_ca_requestId;
	}

	public String getX_ca_errorCode() {
		return x_ca_errorCode;
	}

	public void setX_ca_errorCode(String x_ca_errorCode) {
		this.x_ca_errorCode = x_ca_errorCode;
	}

	public String getX_ca_errorMessage() {
		return x_ca_errorMessage;
	}

	public void setX_ca_errorMessage(String x_ca_errorMessage) {
		this.x_ca_errorMessage = x_ca_errorMessage;
	}
}
