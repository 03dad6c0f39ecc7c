/*
 * Opens the anchor detail screen for content whose activity carries an anchor, after
 * BaseOppAction.onShow has run its checks. It needs both the anchor data and an HMBaseActivity
 * context; otherwise it only logs an error and opens nothing.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.content.Context;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorDetailActivity;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

public class AnchorOppAction extends BaseOppAction {

    @Override
    protected void open(Context context, OppContent oppContent) {
        if (oppContent != null && oppContent.activity != null && oppContent.activity.anchor != null) {
            if (context instanceof HMBaseActivity) {
                HMBaseActivity homeActivity = (HMBaseActivity) context;
                // Passes the bundle read again from the activity, not the inherited logBundle
                // field that onShow filled.
                AnchorDetailActivity.showAnchorDetailFromOpp(homeActivity, oppContent.activity.anchor, homeActivity.getLogBundle());
            } else {
                Logging.e("IOppModule", "context不是HMBaseActivity，无法进行跳转到主播详情");
            }
        } else {
            Logging.e("IOppModule", "oppContent.activity == null 或者 oppContent.activity.anchor == null");
        }
    }
}
