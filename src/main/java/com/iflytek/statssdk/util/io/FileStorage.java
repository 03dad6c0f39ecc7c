/*
 * Reads and writes whole files as byte arrays. Any failure is reported as null or false instead of
 * being thrown, and the stream is closed in finally on every path.
 */
package com.iflytek.statssdk.util.io;

import com.iflytek.common.util.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileStorage {

    private FileStorage() {
    }

    public static byte[] read(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads in 4 KB chunks until end of stream, so the file length need not be known
            // beforehand.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static boolean write(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // Creates missing parent directories first; if that fails, the FileOutputStream below
            // throws and write returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Replaces any existing content rather than appending to it.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
