/*
 * Opens an activity's link in the in-app web view with act.linkContent and the inherited
 * logBundle; a blank link does nothing.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.content.Context;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

public class WebLinkModule extends BaseOppAction{

    @Override
    public void open(Context context, OppContent oppContent) {
        final OppAct act = oppContent.activity;
        String linkUrl = act.linkUrl;
        if (!StringUtils.isBlank(linkUrl)) {
            // A URL starting with "http" (so "https" too) is used as-is. Others, such as
            // "/act/12", are resolved to a full page URL by AppConfigHelper.
            if (!linkUrl.startsWith("http")) {
                linkUrl = AppConfigHelper.resolvePageUrl(linkUrl);
            }
            HMWebViewActivity.start(context, act.linkContent, linkUrl, "", "", logBundle);
        }
    }

}
