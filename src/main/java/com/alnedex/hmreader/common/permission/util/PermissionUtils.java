package com.alnedex.hmreader.common.permission.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alnedex.hmreader.common.permission.RequestPermissionActivity;
import com.alnedex.hmreader.common.permission.model.PermissionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the state of runtime permissions and opens the screen that asks for them.
 */
public class PermissionUtils {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as the support library
     * reports it.
     */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * A permission not granted counts as unrationale when the screen that asked for it may no
     * longer explain it (the user chose not to be asked again); only an activity can tell.
     */
    public static PermissionStatus getPermissionStatus(Context context, String permission) {
        if (checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return PermissionStatus.granted;
        }
        // A context that is not an Activity can't ask about the rationale, so it always falls
        // through to denied.
        if (context instanceof Activity
                && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            return PermissionStatus.unrationale;
        }
        return PermissionStatus.denied;
    }

    /**
     * The list is copied into an ArrayList because the extra takes one; the request code travels
     * as a long.
     */
    public static void startPermissionRequest(Context context, List<String> permissions, long requestCode) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putStringArrayListExtra(RequestPermissionActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        intent.putExtra(RequestPermissionActivity.EXTRA_PERMISSION_REQUEST_CODE, requestCode);
        // Starting an activity from a context that is not an activity needs a new task, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
