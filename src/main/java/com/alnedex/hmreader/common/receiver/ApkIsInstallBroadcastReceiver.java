/*
 * Reacts to package-install broadcasts by reporting a matching operation activity and deleting the
 * cached installer file for that package. onReceive takes the package name from the intent data.
 * installOppActStatistics then searches the stored operation positions for an activity linking to
 * that package and reports it. The returned activity, or failing that the cached flow version,
 * decides which cache file name is deleted. Any exception on this path is printed and swallowed.
 */
package com.alnedex.hmreader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.oppact.data.OperationPositionRepository;
import com.alnedex.hmreader.app.biz.oppact.domain.OperationPosition;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.statistics.OppActStatistics;
import com.alnedex.hmreader.app.biz.update.repository.remote.FlowApi;
import com.alnedex.hmreader.common.util.ApkUtils;

import java.io.File;
import java.util.List;

public class ApkIsInstallBroadcastReceiver extends BroadcastReceiver {
    /**
     * Returns null for a blank name, no stored positions or no match; on a match it stamps the
     * position id onto the activity before reporting, so the report carries the position the
     * activity came from.
     */
    private OppAct installOppActStatistics(String packageName) {
        if (StringUtils.isBlank(packageName)) {
            return null;
        }
        List<OperationPosition> positions = new OperationPositionRepository().loadPositions();
        if (ListUtils.isEmpty(positions)) {
            return null;
        }
        // Report the first operation activity whose link points at the installed package
        for (OperationPosition position : positions) {
            List<OppContent> posContent = position.posContent;
            if (!ListUtils.isEmpty(posContent)) {
                for (OppContent oppContent : posContent) {
                    OppAct oppAct = oppContent.activity;
                    if (oppAct != null && oppContent.activity.linkContent.equals(packageName)) {
                        oppAct.posId = position.posId;
                        OppActStatistics.reportInstalled(oppAct);
                        return oppContent.activity;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            try {
                // The data string has the form scheme:package, e.g. package:com.example.app yields
                // com.example.app; without a colon the index throws and the catch below absorbs
                // it.
                String packageName = intent.getDataString().split(":")[1];
                OppAct oppAct = installOppActStatistics(packageName);
                // A matched activity names the file from its link plus its id; otherwise the name
                // comes from the package name plus the cached flow version code.
                File cacheFile = ApkUtils.getApkFile(context, oppAct != null ? ApkUtils.toFileName(oppAct.linkContent + oppAct.id) : ApkUtils.toFileName(packageName + FlowApi.parseFlowMsg(FlowApi.getCachedFlowData()).getFlowVersionCode()));
                // The file is deleted only if present, so an install with no cached installer does
                // nothing here.
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
        }
    }
}
