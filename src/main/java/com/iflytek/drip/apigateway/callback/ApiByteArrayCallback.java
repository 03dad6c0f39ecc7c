package com.iflytek.drip.apigateway.callback;

/** Hands the decrypted body through as bytes. */
public abstract class ApiByteArrayCallback extends ApiCallback<byte[]> {

	/**
	 * Returns the same array, not a copy, and a null body stays null.
	 */
	@Override
	public byte[] parse(byte[] data) {
		return data;
	}
}
