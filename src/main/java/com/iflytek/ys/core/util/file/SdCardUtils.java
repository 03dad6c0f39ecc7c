/*
 * Queries Android external storage: whether it is mounted writable or read-only, how many bytes
 * are free under a path, and its root directory path.
 */
package com.iflytek.ys.core.util.file;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

public final class SdCardUtils {

	private SdCardUtils() {
	}

	public static boolean checkSDCardStatus() {
		boolean status = false;
		int count = 0;
		String sdcardStatus = null;
		// Tries the state query at most twice, retrying only when the first attempt threw
		// NullPointerException; if both fail, the method reports not mounted.
		while (count++ < 2 && sdcardStatus == null) {
			try {
				sdcardStatus = Environment.getExternalStorageState();
			} catch (NullPointerException e) {
			}
		}
		if (sdcardStatus != null) {
			status = sdcardStatus.equals(Environment.MEDIA_MOUNTED);
		}
		return status;
	}

	// 是否以只读方式挂载
	public static boolean checkSDCardReadStatus() {
		boolean status = false;
		try {
			String sdcardReadStatus = Environment.getExternalStorageState();
			status = sdcardReadStatus
					.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		} catch (Exception e) {
		}
		return status;
	}

	// 可用空间（预留4个块），路径为空时返回0
	public static long getAvailableSpace(String path) {
		long availableSpace = 0;
		if (TextUtils.isEmpty(path)) {
			return availableSpace;
		}

		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Four blocks are held back from the count. For example, 100 free blocks of 4096 bytes
		// give (100 - 4) * 4096 = 393216 bytes.
		availableBlocks -= 4;
		availableSpace = availableBlocks * blockSize;

		return availableSpace;
	}

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
