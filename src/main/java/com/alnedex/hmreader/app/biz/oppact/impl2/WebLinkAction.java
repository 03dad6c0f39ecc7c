/*
 * Opens the slot's linkUrl in the in-app web view, first resolving any value that does not start
 * with "http" through AppConfigHelper.resolvePageUrl. Null content or activity is logged, and a
 * blank link does nothing.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.content.Context;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

/**
 * 跳转网页动作
 */
public class WebLinkAction extends BaseOppAction {

    @Override
    public void open(Context context, OppContent content) {
        if (content == null || content.activity == null) {
            Logging.e("OppModule", "运营位数据为null");
            return;
        }
        OppAct act = content.activity;
        String url = act.linkUrl;
        if (StringUtils.isNotBlank(url)) {
            // The prefix test also matches "https"; every other value is passed to the resolver
            // before opening.
            if (!url.startsWith("http")) {
                url = AppConfigHelper.resolvePageUrl(url);
            }
            HMWebViewActivity.start(context, act.linkContent, url, "", "", logBundle);
        }
    }

}
