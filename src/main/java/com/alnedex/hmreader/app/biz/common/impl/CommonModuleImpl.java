/*
 * Common module entry point whose initialization only writes a debug log, and which opens web
 * pages in HMWebViewActivity.
 */
package com.alnedex.hmreader.app.biz.common.impl;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.common.ICommonModule;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;

@Keep
public class CommonModuleImpl implements ICommonModule {

    @Override
    public void init(Application application) {
        Logging.d("ICommonModule", "初始化公共模块");
    }

    @Override
    public void openWebPage(Context context, String url, String title) {
        // The activity's start method takes the title before the url, the reverse of this method's
        // parameter order.
        HMWebViewActivity.start(context, title, url);
    }

}
