/*
 * Failure details are plain settable properties, not constructor arguments, so callers fill each
 * one in after creating the exception. The kind starts as UNKNOWN and the status code as 0; the
 * messages and response stay null until set. errorMessage is a field of its own, and
 * Exception.getMessage() stays null.
 */
package com.iflytek.drip.apigateway.exception;

import com.iflytek.drip.apigateway.response.ApiResponse;

/** A failed gateway request: its kind, HTTP status, messages and what the server answered. */
public class ApiException extends Exception {

	public enum ErrorType {
		TIMEOUT, MANUAL, SERVER, UNKNOWN
	}

	private ErrorType errorType = ErrorType.UNKNOWN;
	private int statusCode;
	private String errorMessage;
	private String responseMessage;
	/**
	 * Raw type, so the response's generic type is lost when it is read back.
	 */
	private ApiResponse apiResponse;

	public ErrorType getErrorType() {
		return errorType;
	}

	public void setErrorType(ErrorType errorType) {
		this.errorType = errorType;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public ApiResponse getApiResponse() {
		return apiResponse;
	}

	public void setApiResponse(ApiResponse apiResponse) {
		this.apiResponse = apiResponse;
	}
}
