/*
 * Closes streams and database cursors from finally blocks. A null argument is ignored and any
 * exception thrown by close is swallowed, so cleanup never replaces the outcome being returned.
 */
package com.iflytek.common.util.io;

import android.database.Cursor;

import java.io.Closeable;

public final class IOUtils {

    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }
}
