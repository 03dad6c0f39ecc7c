/*
 * Provides stream helpers that close resources while ignoring IOException and that copy an input
 * stream to an output stream through a fixed buffer.
 */
package com.iflytek.dripdevicebinding.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;

public class IoUtils {
	private static final String TAG = "IOUtils";

	private static final int BUFFER_SIZE = 1024 * 4;

	private static final int EOF = -1;

	public static void closeQuietly(Closeable... io) {
		if (io == null || io.length <= 0) {
			return;
		}

		for (Closeable cl : io) {
			if (cl == null) {
				continue;
			}

			try {
				cl.close();
			} catch (IOException ioe) {
				// ignore
			}
		}
	}

	/**
	 * Copies everything but returns -1 when more than Integer.MAX_VALUE bytes were moved, since
	 * that count does not fit an int; copyLarge returns the full long.
	 */
	public static int copy(InputStream input, OutputStream output)
			throws IOException {
		long count = copyLarge(input, output);
		if (count > Integer.MAX_VALUE) {
			return EOF;
		}
		return (int) count;
	}

	public static long copyLarge(InputStream input, OutputStream output)
			throws IOException {
		return copyWithBuffer(input, output, new byte[BUFFER_SIZE]);
	}

	/**
	 * Neither stream is closed here; the caller owns both.
	 */
	public static long copyWithBuffer(InputStream input, OutputStream output,
			byte[] buffer) throws IOException {
		long count = 0;
		int n = 0;
		while (EOF != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * Catches any Throwable from release, so a failed release never escapes a finally block.
	 */
	public static void releaseQuietly(FileLock lock) {
		if (lock!=null) {
			try {
				lock.release();
			} catch (Throwable t) {
			}
		}
	}
}
