/*
 * Handles slots whose action does nothing: opening one only writes a debug log line.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.content.Context;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

/**
 * 什么也不做
 */
public class NoopAction extends BaseOppAction {

    @Override
    public void open(Context context, OppContent content) {
        Logging.d("MessageModule", "什么也不做");
    }

}
