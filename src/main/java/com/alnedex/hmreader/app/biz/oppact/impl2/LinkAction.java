/*
 * Routes a guide-type slot by its linkUrl. A value equal to a known channel code is broadcast on
 * the event bus. Reserved keywords open in-app features through the OppActionHandler helpers, and
 * anything else opens as a web page. Nothing happens unless the context is an HMThemeBaseActivity
 * and both content and activity are non-null; a blank linkUrl is only logged.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.annotation.SuppressLint;
import android.content.Context;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.biz.book.domain.Channel;
import com.alnedex.hmreader.app.biz.book.store.holder.ChannelHolder;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.user.vip.ui.VipBookLibActivity;
import com.alnedex.hmreader.app.event.StringEvent;

import java.util.List;

/**
 * 链接动作
 */
public class LinkAction extends OppActionHandler {

    /**
     * Channel codes are checked before the keywords, so a channel whose code were "vip" would be
     * broadcast instead of opening the VIP page.
     */
    @SuppressLint("CheckResult")
    @Override
    public void open(Context context, OppContent content) {
        if (context instanceof HMThemeBaseActivity && content != null && content.activity != null) {
            OppAct act = content.activity;
            String linkUrl = act.linkUrl;
            if (StringUtils.isBlank(linkUrl)) {
                Logging.e("IOppModule", "引导类活动" + act.desc() + "配置的跳转链接linkUrl为空");
                return;
            }
            final HMThemeBaseActivity activity = (HMThemeBaseActivity) context;

            //处理频道
            boolean processed = false;
            // Scans the cached channels for an exact, case-sensitive code match; null channels and
            // null codes are skipped, and an empty list means no match.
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
                // The channel switch itself is left to event subscribers; this method returns
                // without opening any page.
                EventBusManager.post(EventType.OPP, new StringEvent(linkUrl));
                return;
            }

            // Keyword matching is exact and case-sensitive, so for example "Recharge" would fall
            // through to the web-page branch.
            if ("recharge".equals(linkUrl)) {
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
                // Unrecognized values open the web view with the slot's linkContent and its
                // absolute link URL.
                HMWebViewActivity.start(context, act.linkContent, act.absoluteLinkUrl(), "", "", logBundle);
            }
        }
    }

}
