/*
 * Handles gift-receiving slots. When receiveMode is RECEIVE_MODE_AUTIO the slot is handled exactly
 * as a LinkAction. Otherwise the reserved linkUrl keywords open the same in-app features as
 * LinkAction, and any other value first participates in the activity to claim the gift and only
 * then follows the link. After a claim the link is tried as a channel code, then as a web page,
 * and a blank link is only logged. Nothing happens unless the context is an HMThemeBaseActivity
 * with non-null content and activity.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.content.Context;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.biz.book.domain.Channel;
import com.alnedex.hmreader.app.biz.book.store.holder.ChannelHolder;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.oppact.OppActHelper;
import com.alnedex.hmreader.app.biz.oppact.module.OppActParticipator;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.listener.ParticipateListener;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.app.biz.user.vip.ui.VipBookLibActivity;
import com.alnedex.hmreader.app.event.StringEvent;

import java.util.List;

/**
 * 领取礼品活动动作
 */
public class ReceiveAction extends OppActionHandler {

    @Override
    public void open(Context context, OppContent content) {
        if (context instanceof HMThemeBaseActivity && content != null && content.activity != null) {
            HMThemeBaseActivity activity = (HMThemeBaseActivity) context;
            OppAct act = content.activity;
            String linkUrl = act.linkUrl;
            // Receive mode is checked before the keywords, so in that mode even a keyword link
            // goes through LinkAction's channel-first routing.
            if (act.receiveMode == OppAct.RECEIVE_MODE_AUTIO) {
                new LinkAction().open(context, content);
            } else if ("recharge".equals(linkUrl)) {
                openRecharge(context, activity, content);
            } else if ("login".equals(linkUrl)) {
                openLogin(context, content);
            } else if ("vip".equals(linkUrl)) {
                openVip(context, content);
            } else if ("liusheng".equals(linkUrl)) {
                openVoiceTrain(context, content);
            } else if ("liushengshare".equals(linkUrl)) {
                openVoiceDetail(context, content);
            } else if ("invite".equals(linkUrl)) {
                openInvite(context);
            }else if("vipbook".equals(linkUrl)){
                VipBookLibActivity.start(context);
            } else {
                // Unlike LinkAction, a blank or unknown linkUrl still goes to participation, so
                // the gift is claimed even when there is nowhere to jump afterwards.
                openLinkAfterReceive(context, content);
            }
        }
    }

    /**
     * Claims the gift and follows the link only inside onParticipated. A failure stops before any
     * jump.
     */
    private void openLinkAfterReceive(final Context context, final OppContent content) {
        final OppAct activity = content.activity;
        final String linkUrl = activity.linkUrl;
        new OppActParticipator(new ParticipateListener() {
            @Override
            public void onStart() {
                OppTracker.reportActDetail(activity);
            }

            @Override
            public void onParticipated(OppActParticipateResult result) {
                if (result != null) {
                    // The participate result is handled first; the jump below runs even when the
                    // result was null.
                    OppActHelper.handleParticipateResult(context, content, getPagePath(context), -1, 1, logBundle, result);
                }
                if (StringUtils.isNotBlank(linkUrl)) {
                    boolean processed = false;
                    // Uses the same channel match as LinkAction: exact code equality, with null
                    // entries skipped.
                    List<Channel> channels = ChannelHolder.getChannels();
                    if (ListUtils.isNotEmpty(channels)) {
                        for (Channel channel : channels) {
                            if (channel != null && channel.code != null && channel.code.equals(linkUrl)) {
                                processed = true;
                                break;
                            }
                        }
                    }
                    if (processed) {
                        EventBusManager.post(EventType.OPP, new StringEvent(linkUrl));
                        // Returns so that a channel link does not also open a web page.
                        return;
                    }

                    HMWebViewActivity.start(context, activity.linkContent, activity.absoluteLinkUrl(), "", "", logBundle);
                } else {
                    Logging.e("IOppModule", "活动" + activity.desc() + "跳转链接linkUrl为空，领取礼品后不跳转");
                }
            }

            @Override
            public void onFailure(IflyException e) {
                // A null exception is dropped silently; otherwise its message is shown and the
                // failure is reported with its code.
                if (e != null) {
                    HMToast.show(context, e.getMessage());
                    OppTracker.reportParticipate(getPagePath(context), e.getCode(), activity, 1, null);
                }
            }
        }).participate(content);
    }

}
