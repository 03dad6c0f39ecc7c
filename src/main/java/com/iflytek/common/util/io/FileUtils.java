/*
 * Splits a slash-separated path into its last component and that component's extension.
 */
package com.iflytek.common.util.io;

public final class FileUtils {

    private FileUtils() {
    }

    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }

    public static String getSuffixName(String path) {
        String name = getFileNameFromPath(path);
        if (name == null) {
            return null;
        }
        // Only the last dot of the name counts, so "a/b.tar.gz" gives "gz"; a name with no dot
        // gives an empty string, not null.
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index + 1);
    }
}
