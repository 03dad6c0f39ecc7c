package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.lab.util.MD5Util;

import java.io.File;

/**
 * Names, places and installs the apk files that the app downloads: an apk is kept under the
 * external cache's "temp" folder, named by the MD5 of what identifies it.
 */
public class ApkUtils {

    /**
     * The file name for an apk identified by key (a url, a package name...); a name that already
     * ends in ".apk" is kept.
     */
    public static String toFileName(String key) {
        if (key == null) {
            key = "";
        }
        // The check ignores case, but the name is returned as given: "A.APK" stays "A.APK".
        if (key.toLowerCase().endsWith(".apk")) {
            return key;
        }
        return MD5Util.getMD5(key) + ".apk";
    }

    /**
     * Only builds the path; it neither creates the temp folder nor checks the file.
     */
    public static File getApkFile(Context context, String fileName) {
        return new File(new File(context.getExternalCacheDir(), "temp"), fileName);
    }

    public static void installApk(Context context, File apkFile) {
        // A missing file does nothing; a failure to open the installer is only logged.
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
}
