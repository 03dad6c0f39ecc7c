/*
 * Gzip helpers for byte arrays and strings. gzip writes through an Okio GzipSink, and unGzip reads
 * through GZIPInputStream in 1024-byte chunks. Both return null instead of throwing on failure,
 * and unGzip also logs the error. compress and unCompress are a pair that carry the compressed
 * bytes inside a String, one ISO-8859-1 char per byte; the text itself is encoded and decoded with
 * the platform default charset.
 */
package com.iflytek.lab.util;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
	public static final String TAG = "GzipUtils";

	public static byte[] gzip(byte[] data) {

		byte[] result = null;

		try {
			if (data != null) {

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				BufferedSink gzip = Okio.buffer(new GzipSink(Okio.sink(bos)));
				gzip.write(data);
				// Closing flushes the buffer and writes the gzip trailer, so it must come before
				// toByteArray or the output is cut short.
				gzip.close();
				result = bos.toByteArray();
			}

		} catch (Exception e) {
		}

		return result;
	}

	public static String compress(final String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes());
		gzip.close();
		// ISO-8859-1 maps every byte value 0 to 255 to one char and back, which lets unCompress
		// get the exact bytes again.
		return out.toString("ISO-8859-1");
	}


	public static String unCompress(final String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));

		GZIPInputStream gunzip = new GZIPInputStream(in);

		byte[] buffer = new byte[256];

		int n;
		while ((n = gunzip.read(buffer)) >= 0) {

			out.write(buffer, 0, n);
		}
		return out.toString();
	}

	public static byte[] unGzip(byte[] data) throws IOException {

		GZIPInputStream gs = null;
		ByteArrayOutputStream baos = null;
		byte[] returnData = null;
		try {
			baos = new ByteArrayOutputStream();
			gs = new GZIPInputStream(new ByteArrayInputStream(data));
			byte[] flags = new byte[1024];
			int n;
			while ((n = gs.read(flags)) != -1) {
				baos.write(flags, 0, n);
			}
			returnData = baos.toByteArray();
		} catch (Exception ex) {
			Logging.e(TAG, "unGzip error", ex);
		} finally {
			FileUtils.closeObjs(gs, baos);
		}
		return returnData;
	}
}
