/*
 * Builds the text that a request signature covers and signs it, and gives a body's MD5 in Base64.
 * sign calls buildStringToSign, so the two change together.
 */
package com.iflytek.drip.apigateway.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a gateway request: HmacSHA256, keyed by the app secret, over the method, the Accept,
 * Content-MD5, Content-Type and Date headers, every X-Ca- header but the signature in name
 * order ("name:value"), and the path, one per line; Base64 encoded.
 */
public final class SignatureUtil {

	private SignatureUtil() {
	}

	public static String contentMd5(byte[] data) {
		try {
			// NO_WRAP keeps the Base64 on one line, with no trailing newline.
			return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("md5 failed", e);
		}
	}

	/**
	 * Header names are matched exactly, case included. Example: POST with only Accept
	 * application/json plus X-Ca-Key k and X-Ca-Timestamp 1 gives POST, application/json, three
	 * empty lines, X-Ca-Key:k, X-Ca-Timestamp:1 and then the path, joined by newlines.
	 */
	public static String buildStringToSign(String method, String path, Map<String, String> headers) {
		StringBuilder sb = new StringBuilder();
		sb.append(method).append('\n');
		for (String name : new String[]{"Accept", "Content-MD5", "Content-Type", "Date"}) {
			String value = headers.get(name);
			sb.append(value == null ? "" : value).append('\n');
		}
		// TreeMap orders names by String compareTo, so uppercase letters sort before lowercase.
		TreeMap<String, String> caHeaders = new TreeMap<String, String>();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			if (header.getKey().startsWith("X-Ca-") && !header.getKey().equals("X-Ca-Signature")
					&& !header.getKey().equals("X-Ca-Signature-Headers")) {
				caHeaders.put(header.getKey(), header.getValue());
			}
		}
		for (Map.Entry<String, String> header : caHeaders.entrySet()) {
			sb.append(header.getKey()).append(':').append(header.getValue()).append('\n');
		}
		// The path ends the text, with no newline after it.
		sb.append(path);
		return sb.toString();
	}

	public static String sign(String method, String path, Map<String, String> headers, String secret) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// The secret is encoded as UTF-8. A null or empty secret, or null headers, ends in
			// IllegalStateException, because the catch takes every Exception.
			mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
			byte[] signature = mac.doFinal(buildStringToSign(method, path, headers).getBytes("UTF-8"));
			return Base64.encodeToString(signature, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("sign failed", e);
		}
	}
}
