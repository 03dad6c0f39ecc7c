/*
 * Routes a clicked message to the main screen through MainActivity.start, without reading the
 * message itself.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.ui.MainActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

public class MainMessageHandler extends BaseMessageHandler {

    @Override
    public void handleMessage(Context context, MessageEnvelope message) {
        if (context instanceof HMBaseActivity) {
            MainActivity.start(context);
        } else {
            MainActivity.start(context);
        }
    }
}
