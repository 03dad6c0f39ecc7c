package com.iflytek.common.util.system;

import java.io.BufferedReader;
import java.io.FileReader;

public final class PhoneStateUtils {

    private PhoneStateUtils() {
    }

    /** The wlan0 MAC address as the kernel reports it; null where it can't be read. */
    public static String getLocalMacAddrFromFile() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            String line = reader.readLine();
            // An empty file gives null. Surrounding whitespace is trimmed.
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        } finally {
            com.iflytek.common.util.io.IOUtils.closeQuietly(reader);
        }
    }
}
