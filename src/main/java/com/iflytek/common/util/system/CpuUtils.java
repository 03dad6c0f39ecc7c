/*
 * Reads the CPU serial that the kernel lists in /proc/cpuinfo.
 */
package com.iflytek.common.util.system;

import java.io.BufferedReader;
import java.io.FileReader;

public final class CpuUtils {

    private CpuUtils() {
    }

    /** The "Serial" line of /proc/cpuinfo, or null where the system gives none. */
    public static String getCpuSerial() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with Serial wins; its value is everything after the
                // first colon, trimmed, so "Serial : abc" gives "abc".
                if (line.startsWith("Serial")) {
                    int index = line.indexOf(':');
                    return index < 0 ? null : line.substring(index + 1).trim();
                }
            }
        } catch (Exception ignored) {
        } finally {
            com.iflytek.common.util.io.IOUtils.closeQuietly(reader);
        }
        return null;
    }
}
