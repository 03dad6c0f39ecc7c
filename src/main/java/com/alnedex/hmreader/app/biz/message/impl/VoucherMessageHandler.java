/*
 * Opens the voucher page. It uses the in-app start when the context is an HMBaseActivity and the
 * notification start for any other context, such as one with no activity behind it.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.user.pay.ui.VoucherActivity;

public class VoucherMessageHandler extends BaseMessageHandler {

    /**
     * 打开代金券页面
     */
    public VoucherMessageHandler() {
    }

    @Override
    public void handleMessage(final Context context, MessageEnvelope messageEnvelope) {
        if (context instanceof HMBaseActivity) {
            VoucherActivity.start(context);
        } else {
            VoucherActivity.startFromNotification(context);
        }
    }
}
