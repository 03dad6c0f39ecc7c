/*
 * Joins the slot's activity through OppActParticipator. The start is tracked, a non-null result is
 * handed to OppActHelper.handleParticipateResult, and a failure shows its message and is reported
 * with its error code.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.content.Context;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.biz.oppact.OppActHelper;
import com.alnedex.hmreader.app.biz.oppact.module.OppActParticipator;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.listener.ParticipateListener;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;

/**
 * 活动参与动作
 */
public class ParticipateAction extends BaseOppAction {

    @Override
    public void open(Context context, OppContent content) {
        final OppAct activity = content.activity;
        // The listener callbacks carry the whole flow; participate(content) at the end starts the
        // request.
        new OppActParticipator(new ParticipateListener() {
            @Override
            public void onStart() {
                OppTracker.reportActDetail(activity);
            }

            @Override
            public void onParticipated(OppActParticipateResult result) {
                // A null result is ignored, with no toast and no report.
                if (result != null) {
                    OppActHelper.handleParticipateResult(context, content, pagePath, -1, 1, logBundle, result);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                // A null exception is dropped silently; otherwise its message is toasted and the
                // failure is reported with its code.
                if (e != null) {
                    HMToast.show(context, e.getMessage());
                    OppTracker.reportParticipate(pagePath, e.getCode(), activity, 1, null);
                }
            }
        }).participate(content);
    }

}
