/*
 * Handles an activity that links to another app: if the app named by linkContent is installed it
 * reports the jump and opens the deep link, else it installs a downloaded apk, else it starts the
 * download.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.content.Context;

import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.common.util.ApkUtils;
import com.alnedex.hmreader.common.util.DownloadUtils;

public class LinkOppAction extends BaseOppAction {

    @Override
    public void open(Context context, OppContent oppContent) {
        OppAct act = oppContent.activity;
        String linkUrl = AppConfigHelper.resolveOssUrl(act.linkUrl);
        // The name joins linkContent and the activity id, so the download check and the install
        // step look up the same file for one activity.
        String fileName = ApkUtils.toFileName(act.linkContent + act.id);
        String appName = act.linkContent;
        boolean downloaded = DownloadUtils.isDownloaded(context, linkUrl, fileName);
        boolean installed = IflyHelper.isInstalled(context, appName);

        // Installation is checked first, so a leftover downloaded apk is ignored once the app
        // exists.
        if (installed) {
            OppTracker.reportLinkJump(act);
            // 第三方app打开指定页面
            IflyHelper.deepLinkStartActivity(context, act.deepLink);
        } else if (downloaded) {
            // 安装已下载的apk
            ApkUtils.installApk(context, ApkUtils.getApkFile(context, fileName));
        } else {
            // 开始下载
            DownloadUtils.downloadFile(context, linkUrl, fileName, true, true, null);
        }
    }
}
