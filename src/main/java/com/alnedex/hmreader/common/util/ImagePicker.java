package com.alnedex.hmreader.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Crops a picked picture to a square through the system crop screen (request code 12); the crop
 * is written to a file in the app's cache.
 */
public class ImagePicker {

    public static final int REQUEST_CROP = 12;

    private static File cropFile(Activity activity) {
        // The same file is used for every crop, so each crop replaces the last; it lives in the
        // external cache.
        return new File(activity.getExternalCacheDir(), "crop_avatar.jpg");
    }

    public static void crop(Activity activity, Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // With return-data false and an output uri, the crop screen writes the file instead of
        // putting a bitmap in the result.
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(cropFile(activity)));
        try {
            // When no app handles the crop action, the error is only logged and no result comes
            // back.
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * The path of the cropped picture, or null when there is none.
     */
    public static String getPickedPath(Activity activity, Intent data) {
        // A missing or empty crop file gives null.
        File file = cropFile(activity);
        return file.exists() && file.length() > 0 ? file.getAbsolutePath() : null;
    }
}
