/*
 * Compresses and decompresses whole byte arrays in memory with gzip. Null in gives null out, and
 * I/O failures, such as input that is not gzip, become IllegalStateException.
 */
package com.iflytek.drip.apigateway.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {

	private GzipUtil() {
	}

	public static byte[] compress(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			// Closing writes the gzip trailer into bos; reading the bytes before this would give a
			// truncated stream.
			gzip.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("gzip failed", e);
		}
	}

	public static byte[] decompress(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Reads 4096 bytes at a time until the stream reports -1, so the output can be of any
			// size.
			while ((read = gzip.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			gzip.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("gunzip failed", e);
		}
	}
}
