package com.iflytek.drip.apigateway.callback;

import com.iflytek.drip.apigateway.exception.ApiException;
import com.iflytek.drip.apigateway.response.ApiResponse;

/** Turns the decrypted body of a gateway response into a result and gets the outcome. */
public abstract class ApiCallback<T> {

	public abstract T parse(byte[] data);

	/**
	 * Gets the parsed value together with the full response, status and headers included.
	 */
	public abstract void onSuccess(T result, ApiResponse<T> response);

	/**
	 * Gets every failure, each one described by its ErrorType.
	 */
	public abstract void onFailure(ApiException exception);
}
