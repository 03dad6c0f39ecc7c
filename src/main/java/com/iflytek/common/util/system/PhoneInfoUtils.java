/*
 * Reads hardware identity details: the build serial, the CID of the first MMC block device from
 * sysfs, and the display metrics of the given context.
 */
package com.iflytek.common.util.system;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

public final class PhoneInfoUtils {

    private PhoneInfoUtils() {
    }

    public static String getSerialNo() {
        return Build.SERIAL;
    }

    /** The CID of the first MMC card, read from sysfs; null where there is none. */
    public static String getMmcCid() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/block/mmcblk0/device/cid"));
            // Only the first line of the file is returned, untrimmed; any failure, such as the
            // file being absent, gives null.
            return reader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            com.iflytek.common.util.io.IOUtils.closeQuietly(reader);
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
