/*
 * Shared entry for operation actions: onShow checks the content, marks it read and prepares log
 * data, then hands control to the subclass's open. Since onShow is final, subclasses only supply
 * open.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.oppact.OppActShowListener;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.module.OppModule;

public abstract class BaseOppAction implements OppActShowListener {

    protected Bundle logBundle;
    protected String pagePath;

    @Override
    public final void onShow(Context context, OppContent oppContent) {
        if (oppContent == null || oppContent.activity == null) {
            Logging.e("MessageModule", "运营位数据为null");
            return;
        }

        // With posId equal to Opp.POS_ID_NONE, marking and logging are skipped, so logBundle and
        // pagePath keep values from an earlier call on this instance, or stay null.
        if (oppContent.activity.posId != Opp.POS_ID_NONE) {
            new OppModule().markRead(oppContent);

            if (context instanceof HMBaseActivity) {
                HMBaseActivity baseActivity = (HMBaseActivity) context;
                logBundle = baseActivity.getLogBundle();
                pagePath = baseActivity.getPagePath();
            }

            // A context that is not an HMBaseActivity can leave logBundle null, so an empty Bundle
            // is made before the activity info is stored.
            if (logBundle == null) {
                logBundle = new Bundle();
            }
            logBundle.putSerializable("log.activityInfo", oppContent.activity);
        }

        open(context, oppContent);
    }

    protected abstract void open(Context context, OppContent oppContent);
}
