/*
 * Starts participation in an operations activity that is picked by trigger type, and pre-downloads
 * the app packages linked from application-type activities. show resolves the content, looking it
 * up through OppModule when none is given. It then derives a 1/0 flag from the trigger Intent and
 * picks a result image by trigger type. participate runs OppActParticipator: a non-null result
 * goes to OppActHelper, and a failure code goes to OppTracker. installLinkApps does not depend on
 * this path, and OppModule calls it with each freshly fetched list.
 */
package com.alnedex.hmreader.app.biz.oppact.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.oppact.OppActHelper;
import com.alnedex.hmreader.app.biz.oppact.module.OppActParticipator;
import com.alnedex.hmreader.app.biz.oppact.module.OppModule;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.listener.ParticipateListener;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.common.util.ApkUtils;
import com.alnedex.hmreader.common.util.DownloadUtils;

import java.util.List;

/**
 * 运营位活动触发类
 */
public class OppActLauncher {


    /**
     * triggeredContent may be null. In that case the first content whose activity trigger type
     * equals trigerType is used, skipping ids listed under that position's "position#" preference
     * key. If nothing matches, participate receives null and does nothing.
     */
    public static void show(Context context, int trigerType, String source,Intent triggerData, OppContent triggeredContent){
        if (triggeredContent == null) {
            triggeredContent = OppModule.findTriggeredContent(trigerType);
        }
        // 没有 extras 时按 Intent 触发处理
        boolean intentTrigger = true;
        // Cases for the flag: a null Intent gives 0, and extras that hold no activity object under
        // "log.activityInfo" give 0. An Intent with such an object, or with no extras at all,
        // gives 1.
        if (triggerData != null) {
            Bundle bundle = triggerData.getExtras();
            if (bundle != null) {
                OppAct intentAct = (OppAct) bundle.getSerializable("log.activityInfo");
                if (intentAct == null) {
                    intentTrigger = false;
                }
            }
        } else {
            intentTrigger = false;
        }
        int resDefault = R.drawable.activityresult;
        int resLogin = R.drawable.participate_login_activity_success;
        int resRecharge = R.drawable.activityresult;
        int resVip = R.drawable.activityresult;
        // Only the login trigger has its own image. Recharge, open-VIP and any other trigger type
        // all map to the same default drawable.
        int triggerRes = trigerType == OppAct.TRIGGER_TYPE_LOGIN ? resLogin
                : trigerType == OppAct.TRIGGER_TYPE_RECHARGE ? resRecharge
                : trigerType == OppAct.TRIGGER_TYPE_OPEN_VIP ? resVip : resDefault;
        // The 1/0 Intent flag travels on as the isApkInstalled argument, which reaches both result
        // handling and failure tracking.
        participate(context, triggeredContent, source,triggerRes, intentTrigger ? 1 : 0);
    }

    /**
     * Returns without any callback or tracking when content or its activity is null, so callers
     * get no signal for that case.
     */
    private static void participate(final Context context, final OppContent content, final String source, final int resId, final int isApkInstalled) {
        if(content != null && content.activity != null){
            final OppAct activity = content.activity;
            new OppActParticipator(new ParticipateListener() {
                @Override
                public void onStart() {
                    // Fires when the request starts, so the detail report is sent even if the
                    // participation later fails.
                    OppTracker.reportActDetail(activity);
                }

                @Override
                public void onParticipated(OppActParticipateResult result) {
                    // A null result is dropped without a report, and so is a null exception in
                    // onFailure.
                    if(result != null){
                        OppActHelper.handleParticipateResult(context, content, source, resId, isApkInstalled, null, result);
                    }
                }

                @Override
                public void onFailure(IflyException e) {
                    if(e!= null){
                        // Failures are tracked with the exception's code and a null last argument,
                        // mirroring the null passed to handleParticipateResult on success.
                        OppTracker.reportParticipate(source, e.getCode(), activity, isApkInstalled, null);
                    }
                }
            }).participate(content);
        }
    }

    /**
     * 预下载关联应用
     */
    public static void installLinkApps(Context context, List<Opp> opps){
        // Walks every content of every position. Null contents, contents without an activity and
        // non-application activities are skipped.
        if(!ListUtils.isEmpty(opps)){
            for(Opp opp : opps){
                List<OppContent> contents = opp.posContent;
                if(!ListUtils.isEmpty(contents)){
                    for(OppContent content : contents){
                        if(content != null && content.activity != null){
                            OppAct activity = content.activity;
                            if(activity.type == OppAct.TYPE_OPP_ACT_APPLICATION){
                                String downloadUrl = AppConfigHelper.resolveOssUrl(content.activity.linkUrl);
                                // The file name joins package and id before conversion. For
                                // example, linkContent "a.b" and id 7 give
                                // ApkUtils.toFileName("a.b7"), so two activities that link the
                                // same package still get separate files.
                                String apkName = ApkUtils.toFileName((activity.linkContent + activity.id));
                                String apkPackage = activity.linkContent;
                                boolean downloaded = DownloadUtils.isDownloaded(context, downloadUrl, apkName);
                                boolean installed = IflyHelper.isInstalled(context, apkPackage);
                                // A download starts only when the file is not already downloaded
                                // and the package is not installed. Either condition alone is
                                // enough to skip it.
                                if(!downloaded && !installed){
                                    DownloadUtils.download(context, downloadUrl, apkName, false, false, null);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
