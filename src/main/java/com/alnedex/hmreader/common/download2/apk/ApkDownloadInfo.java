/*
 * Describes an APK to download by its URL and target file name, and derives a download key from
 * the URL.
 */
package com.alnedex.hmreader.common.download2.apk;

import com.iflytek.lab.util.MD5Util;
import com.alnedex.hmreader.common.download2.Downloadable;

public class ApkDownloadInfo implements Downloadable {
    private String url;
    private String fileName;

    public ApkDownloadInfo(String downloadableUrl, String fileName) {
        this.url = downloadableUrl;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String getDownloadableUrl() {
        return url;
    }

    @Override
    public String getDownloadKey() {
        String downloadableUrl = getDownloadableUrl();
        // The key is "APK_" followed by the URL's MD5, so two items with the same URL share one
        // key whatever their file names.
        return "APK_" + MD5Util.getMD5(downloadableUrl);
    }
}
