package com.alnedex.hmreader.common.util;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded apk files are cached; see {@link ApkUtils}.
 */
public class FileCacheUtils {

    public static String encodeName(String key) {
        return ApkUtils.toFileName(key);
    }

    public static File getDownloadFile(Context context, String fileName) {
        return ApkUtils.getApkFile(context, fileName);
    }
}
