/*
 * Opens the anchor store screen when a message of this kind is handled. It passes along the
 * current activity's log bundle when the context is an HMBaseActivity, and any exception from the
 * launch is caught and dropped.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorStoreActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

public class AnchorStoreMessageHandler extends BaseMessageHandler {

    public AnchorStoreMessageHandler() {
    }

    @Override
    public void handleMessage(Context context, MessageEnvelope messageEnvelope) {
        try {
            Bundle logData = null;
            if (context instanceof HMBaseActivity) {
                logData = ((HMBaseActivity) context).getLogBundle();
            }
            AnchorStoreActivity.openAnchorStore(context, logData);
        } catch (Exception e) {
        }
    }
}
