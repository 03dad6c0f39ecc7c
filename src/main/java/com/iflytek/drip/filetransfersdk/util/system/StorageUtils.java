package com.iflytek.drip.filetransfersdk.util.system;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

public final class StorageUtils {
	private StorageUtils() {
	}

	/**
	 * @param mountPoint
	 *            mount point, like /sdcard,/mnt/sdcard,etc
	 * @return 0 if mountPoint is empty, or return available space
	 */
	public static long getAvailableSpace(String mountPoint) {
		long availableSpace = 0l;
		if (!TextUtils.isEmpty(mountPoint)) {
			StatFs fs = new StatFs(mountPoint);
			long blockSize = fs.getBlockSize();
			availableSpace = (fs.getAvailableBlocks() - 4) * blockSize;
		}
		return availableSpace;
	}

    /**
     * determines whether external storage is mounted
     * 
     */
    public static boolean isExternalStorageMounted(){
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return (state == null) ? false : state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * get external storage path
     */
    public static String getExternalStoragePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
