/*
 * Checks whether a permission is granted to the caller or to this app; a null context counts as
 * not granted.
 */
package com.iflytek.common.util.system;

import android.content.Context;
import android.content.pm.PackageManager;

public final class RequestPermissionUtil {

    private RequestPermissionUtil() {
    }

    public static boolean checkPermission(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
