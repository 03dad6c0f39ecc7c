/*
 * Reads and writes whole files as byte arrays or text, returning null, false or an empty array
 * instead of throwing when something goes wrong. The plain readers feed a FileInputStream through
 * readStream, which copies in 8 KB chunks; the locked pair uses a RandomAccessFile with a
 * non-blocking channel lock, so they fail at once instead of waiting when another process holds a
 * lock. Each stream these methods open is closed, and each lock released, through IoUtils in a
 * finally block.
 */
package com.iflytek.dripdevicebinding.util.io;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class ChargeSupport {
	private ChargeSupport() {

	}

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Returns null for a null, missing or directory file and also when reading fails; bytes are
	 * decoded with the platform default charset.
	 */
	public static String readText(File file) {
		String result = null;

		if (file == null || !file.exists() || file.isDirectory()) {
			return result;
		}

		byte[] content = readBytes(file);
		if (content != null) {
			result = new String(content);
		}

		return result;
	}

	public static String readText(String filepath) {
		String result = null;

		if (!TextUtils.isEmpty(filepath)) {
			result = readText(new File(filepath));
		}

		return result;
	}

	public static byte[] readBytes(File file) {
		byte[] result = null;

		if (file == null || !file.exists()) {
			return result;
		}

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			result = readStream(in, false);
		} catch (Exception e) {

		} finally {
			IoUtils.closeQuietly(in);
		}

		return result;
	}

	public static byte[] readBytes(String filepath) {
		byte[] result = null;

		if (filepath == null) {
			return result;
		}

		result = readBytes(new File(filepath));

		return result;
	}

	/**
	 * Drains the stream to its end and returns all bytes, or null if in is null or any read fails,
	 * so partial data is never returned. The stream is closed only when isClose is true; readBytes
	 * passes false because it closes its own stream.
	 */
	public static byte[] readStream(InputStream in, boolean isClose) {
		byte[] result = null;

		if (in == null) {
			return result;
		}

		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();

			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while (-1 != (count = in.read(buffer))) {
				out.write(buffer, 0, count);
			}

			result = out.toByteArray();
		} catch (Exception e) {

		} finally {
			IoUtils.closeQuietly(out);
			if (isClose) {
				IoUtils.closeQuietly(in);
			}
		}

		return result;
	}

	/**
	 * Writes only when the file is missing or overwrite or append is set; for example an existing
	 * file with both flags false is left untouched and false is returned. Without append the
	 * stream truncates the file first, so overwrite replaces the contents.
	 */
	public static boolean writeFile(String filename, byte[] bytes,
			boolean overwrite, boolean append) {
		boolean success = false;

		if (filename != null && bytes != null) {
			File file = new File(filename);

			if (!file.exists() || overwrite || append) {
				FileOutputStream out = null;
				try {
					file.createNewFile();
					out = new FileOutputStream(file, append);
					out.write(bytes);
					out.flush();
					success = true;
				} catch (FileNotFoundException e) {

				} catch (StreamCorruptedException e) {

				} catch (Exception e) {

				} finally {
					IoUtils.closeQuietly(out);
				}
			}
		}

		return success;
	}

	/**
	 * Creates missing parent folders, then replaces the file's contents with newData in 8 KB
	 * chunks; failures are swallowed and the caller gets no sign of whether the write happened.
	 */
	public static void writeBytesToFile(byte[] newData, String filePath) {

		File file = new File(filePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			is = new ByteArrayInputStream(newData);
			byte[] buffer = new byte[BUFFER_SIZE];
			int readCount = -1;
			while ((readCount = is.read(buffer)) != -1) {
				fos.write(buffer, 0, readCount);
			}
			fos.flush();
		} catch (Exception e) {
		} finally {
			IoUtils.closeQuietly(fos, is);
		}

	}

	/**
	 * Unlike readBytes, gives a zero-length array for both a missing file and a read error, so
	 * callers cannot tell an empty file from a failure.
	 */
	public static byte[] readBytesOrEmpty(String filePath) {
		byte[] buffer;
		File file = new File(filePath);
		if (file.exists()) {
			FileInputStream fis = null;
			ByteArrayOutputStream byteArrayOutputStream = null;
			try {
				fis = new FileInputStream(file);
				byteArrayOutputStream = new ByteArrayOutputStream(2048);
				byte[] readBuf = new byte[BUFFER_SIZE];
				int readcount = -1;
				while ((readcount = fis.read(readBuf)) != -1) {
					byteArrayOutputStream.write(readBuf, 0, readcount);
				}
				byteArrayOutputStream.flush();
				buffer = byteArrayOutputStream.toByteArray();
			} catch (Exception e) {
				buffer = new byte[0];
			} finally {
				IoUtils.closeQuietly(byteArrayOutputStream, fis);
			}
		} else {
			buffer = new byte[0];
		}
		return buffer;
	}

	public static byte[] readBytesLocked(String filePath) {
		byte[] buffer = null;
		File file = new File(filePath);
		if (file.exists()) {
			RandomAccessFile rf = null;
			ByteArrayOutputStream byteArrayOutputStream = null;
			FileLock lock = null;
			try {
				rf = new RandomAccessFile(file, "rw");
				FileChannel fc = rf.getChannel();
				// tryLock does not wait: it returns null when another process holds a lock on the
				// file, and null is then returned; a lock already held within this JVM makes it
				// throw, which the catch also turns into null.
				lock = fc.tryLock();
				if (lock != null) {
					byteArrayOutputStream = new ByteArrayOutputStream();
					byte[] readBuf = new byte[BUFFER_SIZE];
					int readcount = -1;
					while ((readcount = rf.read(readBuf)) != -1) {
						byteArrayOutputStream.write(readBuf, 0, readcount);
					}
					buffer = byteArrayOutputStream.toByteArray();
				}
			} catch (Exception e) {
			} finally {
				// The lock is released before the file is closed, since closing rf also closes the
				// channel that owns the lock.
				IoUtils.releaseQuietly(lock);
				IoUtils.closeQuietly(rf, byteArrayOutputStream);
			}
		}
		return buffer;
	}

	public static boolean writeBytesLocked(String path, byte[] b) {

		File file = new File(path);
		RandomAccessFile rf = null;
		FileLock lock = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			rf = new RandomAccessFile(file, "rw");
			FileChannel fc = rf.getChannel();
			lock = fc.tryLock();
			if (lock != null) {
				// Writes from offset 0 over any old contents, and setLength then cuts off what is
				// left: replacing 10 old bytes with 4 new ones would otherwise leave 6 stale bytes
				// at the end.
				rf.write(b);
				rf.setLength(b.length);
				// true is returned only after both steps; the finally block still releases the
				// lock and closes the file before the method returns.
				return true;
			}
		} catch (Exception e) {
		} finally {
			IoUtils.releaseQuietly(lock);
			IoUtils.closeQuietly(rf);
		}
		return false;
	}
}
