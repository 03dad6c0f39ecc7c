/*
 * Static helpers for the download flow: the storage path, chmod of downloaded files, launching APK
 * installs, size formatting, and mapping error codes to messages. getDownloadErrorCode checks
 * storage and network. checkDownloadPrecondition or ensureDownloadReady pass that code to
 * handleErrorCode, which shows a toast and reports whether a download may start.
 */
package com.iflytek.drip.filetransfersdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.drip.filetransfersdk.util.ui.ToastUtil;
import com.iflytek.drip.filetransfersdk.util.system.NetworkUtil;
import com.iflytek.drip.filetransfersdk.util.system.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class DownloadUtils {

    private DownloadUtils() {
    }

    // 获取下载路径
    public static String getDownloadDir() {
        // The result ends with a slash, so a file name can be appended directly.
        String dir = StorageUtils.getExternalStoragePath() + "/download/";
        return dir;
    }

    /**
     * Runs chmod 755 as a separate process without waiting for it, so the permission may not be
     * set yet when this returns; any exception is ignored.
     */
    public static void setFilePermission(String filePath) {
        try {
            String[] command = {"chmod", "755", filePath};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * 安装apk
     */
    public static void installApk(Context context, String path) {
        // NEW_TASK is needed because the context may not be an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Uses the default locale's number format with up to two decimals. For example, 512 gives
     * "512Bytes", 1536 gives "1.5K" and 1572864 gives "1.5M". Zero gives a bare "0", and negative
     * sizes fall into the Bytes branch.
     */
    public static String formatSize(long size) {
        String resultStr;

        if (size == 0) {
            resultStr = "0";
            return resultStr;
        }
        DecimalFormat myFormat = (DecimalFormat) NumberFormat.getInstance();
        myFormat.setMaximumFractionDigits(2);

        if (size < 1024) {
            resultStr = size + "Bytes";
        } else if (size < 1048576) {
            double num = (double) size / 1024;
            resultStr = myFormat.format(num) + "K";
        } else {
            double num = (double) size / 1048576;
            resultStr = myFormat.format(num) + "M";
        }

        return resultStr;
    }

    /**
     * Any code from 1 to 699 maps to one generic network message. Zero and the listed codes get
     * their own text, and everything else, negatives included, gets "未知错误". The context is unused.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        String errorMessage = "";
        if (errorCode > 0 && errorCode < 700) {
            errorMessage = "网络返回异常";
        } else {
            switch (errorCode) {
                case 0:
                    errorMessage = "下载成功";
                    break;
                case 900:
                    errorMessage = "网络连接异常";
                    break;
                case 901:
                    errorMessage = "存在正在下载的任务";
                    break;
                case 907:
                    errorMessage = "下载完成";
                    break;
                case 801701:
                    errorMessage = "错误的请求";
                    break;
                case 801702:
                    errorMessage = "下载出错，请点击重试";
                    break;
                case 801703:
                    errorMessage = "网络数据错误";
                    break;
                case 801801:
                    errorMessage = "存储卡不可用，请检查存储卡是否被移除";
                    break;
                case 801802:
                    errorMessage = "存储空间不足，请删除多余文件后再试";
                    break;
                case 801803:
                    errorMessage = "存储卡为只读，请检查存储卡状态";
                    break;
                case 801811:
                    errorMessage = "文件名不可用";
                    break;
                case 801812:
                    errorMessage = "文件不存在，请检查SD卡";
                    break;
                case 801813:
                    errorMessage = "文件为空";
                    break;
                case 801814:
                    errorMessage = "读取文件失败，请检查SD卡";
                    break;
                case 801815:
                    errorMessage = "写入文件失败，请检查SD卡";
                    break;
                case 801816:
                    errorMessage = "文件创建失败，请检查SD卡";
                    break;
                default:
                    errorMessage = "未知错误";
                    break;
            }
        }
        return errorMessage;
    }

    /**
     * Only TYPE_APP has its own label; any other type gets "未知内容".
     */
    public static String getTypeLabel(Context context, int type) {
        String label;
        if (type == DownloadConstants.TYPE_APP) {
            label = "应用下载";
        } else {
            label = "未知内容";
        }
        return label;
    }

    // 801801：存储卡不可用；900：网络连接异常
    public static int getDownloadErrorCode(Context context) {
        // Storage is checked before the network, so when both are unavailable the result is
        // 801801; 0 means both checks passed.
        if (!StorageUtils.isExternalStorageMounted()) {
            return 801801;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return 900;
        }
        return 0;
    }

    /**
     * False only for the two precondition codes from getDownloadErrorCode; every other code, 0
     * included, counts as retryable.
     */
    public static boolean isRetryableError(int errorCode) {
        return (errorCode != 801801) && (errorCode != 900);
    }

    /**
     * Returns false and shows the reason for 801801 and 900. Code 907 returns true without the
     * start message. Any other code, 0 included, shows "开始下载…" and returns true.
     */
    public static boolean handleErrorCode(Context context, int errorCode) {
        boolean result = true;
        String reason = null;
        switch (errorCode) {
            case 801801:
                reason = "存储卡不可用，请检查存储卡是否被移除";
                result = false;
                ToastUtil.showToast(context, reason, false);
                return result;
            case 900:
                reason = "网络连接异常";
                result = false;
                ToastUtil.showToast(context, reason, false);
                return result;
            case 907:
                ToastUtil.showToast(context, reason, false);
                return result;
        }

        reason = "开始下载…";
        ToastUtil.showToast(context, reason, false);
        return result;
    }

    /**
     * Always shows a toast, even when ready, because handleErrorCode shows the start message for
     * 0.
     */
    public static boolean checkDownloadPrecondition(Context context) {
        int errorCode = getDownloadErrorCode(context);
        return handleErrorCode(context, errorCode);
    }

    /**
     * Returns true without a toast when ready; a toast appears only when a precondition fails.
     */
    public static boolean ensureDownloadReady(Context context) {
        int errorCode = getDownloadErrorCode(context);
        if (errorCode == 0) return true;
        return handleErrorCode(context, errorCode);
    }
}
