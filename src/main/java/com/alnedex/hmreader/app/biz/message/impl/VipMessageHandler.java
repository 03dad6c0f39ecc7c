/*
 * Opens VIP membership when the message is handled. From an HMBaseActivity it goes through openVIP
 * with a pay result listener. From any other context, such as a notification tap, it goes through
 * openVipFromNotification.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.content.Context;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.user.vip.listener.PayResultListener;

public class VipMessageHandler extends BaseMessageHandler {

    /**
     * 打开会员中心
     */
    public VipMessageHandler() {
    }

    @Override
    public void handleMessage(final Context context, MessageEnvelope messageEnvelope) {
        if (context instanceof HMBaseActivity) {
            // The listener ignores the result code, so nothing happens here after payment.
            ModuleRegistry.getUserModule().openVIP((HMBaseActivity) context, new PayResultListener() {
                @Override
                public void onPayResult(int resultCode) {
                }
            }, "13", null);
        } else {
            ModuleRegistry.getUserModule().openVipFromNotification(context);
        }
    }
}
