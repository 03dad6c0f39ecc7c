/*
 * Removes leftover SDK download records once after an app upgrade. It goes ahead only when
 * AppVersionHelper reports an upgrade and a preference flag is not yet set. It then deletes every
 * record that is not completed (status 4) and has no extras bundle, such as the KEY that
 * BaseDownloadManager writes. The flag is set only if the SDK returned at least one record, so
 * with an empty list the check repeats on the next call.
 */
package com.alnedex.hmreader.common.download2;

import android.content.Context;

import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.drip.filetransfersdk.download.factory.DownloadFactory;
import com.iflytek.drip.filetransfersdk.download.interfaces.DownloadManager;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.common.CommonPreference;
import com.alnedex.hmreader.common.util.AppVersionHelper;

import java.util.List;

public class DownloadClearer {
    private static final String PREF_KEY_CLEAR_STATE = "is.clear.old.download.task.before.v2.1.0";

    public static void clearLegacyTasks(Context context) {
        if (!AppVersionHelper.isUpgraded()) {
            Logging.w("DownloadClearer", "当前版本不是从V2.1.0之前的版本升级过来的，无需做下载任务清理工作");
            return;
        }
        boolean alreadyCleared = CommonPreference.getCommonPreference().getBoolean(
                PREF_KEY_CLEAR_STATE, false);
        if (alreadyCleared) {
            Logging.w("DownloadClearer", "V2.1.0之前版本升级过来的，旧的下载任务已经清理过了，无需再次清理");
            return;
        }

        DownloadManager downloadManager = DownloadFactory.createDownloadManager(context, null);
        List<DownloadObserverInfo> infos = downloadManager.getAllObserverInfos();
        if (!ListUtils.isEmpty(infos)) {
            Logging.d("DownloadClearer", "V2.1.0之前版本升级过来的，清理就的下载任务开始");
            for (DownloadObserverInfo info : infos) {
                if (info == null) {
                    continue;
                }
                // Completed records are kept whatever their extras, and any record that carries
                // extras is kept.
                if (info.getStatus() != 4 &&
                        (info.getExtra() == null || info.getExtra().isEmpty())) {
                    downloadManager.removeByUrl(info.getUrl());
                    Logging.d("DownloadClearer", "清理掉旧的为下载成功任务并且BUNDLE为空的下载任务：" + info.getUrl());
                }
            }
            Logging.d("DownloadClearer", "V2.1.0之前版本升级过来的，清理就的下载任务完成");
            // Written asynchronously; the flag is what makes later calls return early.
            CommonPreference.getCommonPreference().putBooleanAsync(PREF_KEY_CLEAR_STATE, true);
        }
    }

}
