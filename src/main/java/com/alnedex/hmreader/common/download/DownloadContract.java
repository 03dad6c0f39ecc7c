package com.alnedex.hmreader.common.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The table of downloads in progress, served by DownloadingProvider, and what its status codes
 * mean: 190/191 pending, 192 running, 193 paused, 200 done, 400 and above failed.
 */
public class DownloadContract implements BaseColumns {

    public static final int STATUS_PENDING = 190;
    public static final int STATUS_PENDING_PAUSED = 191;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 400;

    /**
     * Set again by DownloadingProvider from the app's package when it starts.
     */
    public static String authority = "com.alnedex.hmreader.downloading.provider";
    /**
     * Built once from the initial authority; changing authority alone does not rebuild it.
     */
    public static Uri contentUri = Uri.parse("content://" + authority + "/downloading");
    /**
     * Holds the uri from class load and does not follow later assignments to contentUri.
     */
    public static final Uri CONTENT_URI = contentUri;

    public static boolean isPending(int status) {
        return status == STATUS_PENDING || status == STATUS_PENDING_PAUSED;
    }

    public static boolean isRunning(int status) {
        return status == STATUS_RUNNING;
    }

    /**
     * Paused (193) is not downloading; only pending or running is.
     */
    public static boolean isDownloading(int status) {
        return isPending(status) || isRunning(status);
    }

    public static boolean isPaused(int status) {
        return status == STATUS_PAUSED;
    }

    /**
     * Finished covers success and failure alike: any code from 200 to 599. For example, 404 is
     * both finished and failed.
     */
    public static boolean isFinished(int status) {
        return status >= STATUS_SUCCESS && status < 600;
    }

    public static boolean isFailed(int status) {
        return status >= STATUS_FAILED && status < 600;
    }
}
