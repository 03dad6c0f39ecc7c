/*
 * Shared base for slot actions that jump into in-app features: recharge, login, VIP purchase,
 * voice training, voice detail and friend invitation. Each helper starts the target screen or
 * module call, and where a result comes back it reacts in a callback. Several callbacks call
 * OppActLauncher.show again with the same content. Subclasses such as LinkAction and ReceiveAction
 * choose a helper from the slot's linkUrl, after checking that the context is an
 * HMThemeBaseActivity, which four of the six helpers cast it to.
 */
package com.alnedex.hmreader.app.biz.oppact.impl2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.TaskJumper;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorDetailActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.UserTagManager;
import com.alnedex.hmreader.app.biz.keepvoice.VoiceTrainListener;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.biz.oppact.module.OppModule;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.launch.OppActLauncher;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.invitefriends.statistics.InviteStatistics;
import com.alnedex.hmreader.app.biz.user.invitefriends.ui.InviteFriendsActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.RechargeActivity2;
import com.alnedex.hmreader.app.biz.user.vip.listener.PayResultListener;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

/**
 * 运营位动作跳转扩展
 */
public abstract class OppActionHandler extends BaseOppAction {

    /**
     * Opens recharge with the activity acting as TaskJumper. Only a RESULT_OK outcome passes the
     * returned data on to OppActLauncher.show; any other result code does nothing.
     */
    protected void openRecharge(Context context, TaskJumper taskJumper, OppContent content) {
        RechargeActivity2.rechargeFromActivityInfoDialog(context, taskJumper, new ResultHandler() {
            @Override
            public void handleResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    OppActLauncher.show(context, 7, getPagePath(context), data, content);
                }
            }
        }, logBundle);
    }

    /**
     * An already logged-in user only gets a toast. Otherwise login starts, and a successful result
     * feeds the returned data to OppActLauncher.show.
     */
    protected void openLogin(Context context, OppContent content) {
        if (ModuleRegistry.getUserModule().isLogin()) {
            HMToast.show(context, "您已经登陆了");
        } else {
            ResultHandler resultHandler = new ResultHandler() {
                @Override
                public void handleResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        OppActLauncher.show(context, 5, getPagePath(context), data, content);
                    }
                }
            };
            ModuleRegistry.getUserModule().login((HMThemeBaseActivity) context, logBundle, resultHandler, true);
        }
    }

    /**
     * Refuses with a toast only when isTag13 holds for the slot's userType and the current VIP
     * status is known and expired. In every other case, including a null vipStatus, the VIP page
     * opens.
     */
    protected void openVip(final Context context, final OppContent content) {
        VipStatus vipStatus = ModuleRegistry.getUserModule().getVipStatus();
        boolean tag13 = UserTagManager.isTag13(content.activity.userType);        // 用户类型： 快过期用户
        if (tag13 && vipStatus != null && vipStatus.isVipExpired()) {             // 已过期
            HMToast.show(context, context.getText(R.string.vip_usertype_fast_expired));
            return;
        }
        ModuleRegistry.getUserModule().openVIP((HMThemeBaseActivity) context, new PayResultListener() {
            @Override
            public void onPayResult(int payResult) {
                // Only payResult 3 marks the slot content deleted; any other result leaves it in
                // place.
                if (payResult == 3) {
                    OppModule.markDeleted(content);
                }
            }
        }, "1", logBundle);
    }

    /**
     * Starts voice training with a logger map carrying d_from. Once a task is created, the user's
     * voice list opens and OppActLauncher.show is called with null data.
     */
    protected void openVoiceTrain(final Context context, final OppContent content) {
        HashMap<String, String> loggerMap = new HashMap<>();
        loggerMap.put("d_from", "1");
        ModuleRegistry.getKeepVoiceModule().startTrain((HMThemeBaseActivity) context, new VoiceTrainListener() {
            @Override
            public void onError(String trackId, String errorMsg) {

            }

            @Override
            public void onTaskCreated(VoiceTrainTask trainTask) {
                MyVoiceListActivity.showMyVoice(context, logBundle);
                OppActLauncher.show(context, 9, getPagePath(context), null, content);
            }

            @Override
            public void onFinish() {
                // When training finishes, any playback in progress is paused; a missing player is
                // skipped.
                PlayerService player = HMApp.getPlayer();
                if (player != null && player.isInPlayingState()) {
                    player.pause();
                }
            }

            @Override
            public void onCancel() {
            }
        }, loggerMap);
    }

    /**
     * Queries the user's voices and shows the anchor detail of the first voice where isSuccess
     * holds and src is 1. A failed query, an error, an empty list, no matching voice or a context
     * that is not an HMBaseActivity all fall back to the voice list page.
     */
    @SuppressLint("CheckResult")
    protected void openVoiceDetail(final Context context, final OppContent content) {
        ModuleRegistry.getKeepVoiceModule().queryVoices().subscribe(new Consumer<DTO<List<HMUserVoice>>>() {
            @Override
            public void accept(DTO<List<HMUserVoice>> result) throws Exception {
                if (!result.success()) {
                    MyVoiceListActivity.showMyVoice(context, logBundle);
                } else {
                    boolean shown = false;
                    List<HMUserVoice> userVoices = result.data;
                    if (!ListUtils.isEmpty(userVoices)) {
                        for (HMUserVoice voice : userVoices) {
                            if (voice.isSuccess() && voice.src == 1) {
                                if (context instanceof HMBaseActivity) {
                                    AnchorDetailActivity.showAnchorDetail((HMBaseActivity) context, voice, logBundle);
                                    shown = true;
                                }
                                // The loop stops at the first match even when the context is not
                                // an HMBaseActivity, so shown stays false and the fallback below
                                // runs.
                                break;
                            }
                        }
                    }
                    if (!shown) {
                        MyVoiceListActivity.showMyVoice(context, logBundle);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MyVoiceListActivity.showMyVoice(context, logBundle);
            }
        });
        // The entry stat is reported right after subscribing, without waiting for the query
        // result.
        KeepVoiceStat.reportActivityEntry(getPagePath(context), "1", String.valueOf(content.activity.id));
    }

    /**
     * Opens invite friends with an empty result handler, so nothing happens when that screen
     * returns. The invite path is logged right after the screen is started.
     */
    protected void openInvite(Context context) {
        InviteFriendsActivity.startForTask((HMThemeBaseActivity) context, (TaskJumper) context, new ResultHandler() {
            @Override
            public void handleResult(int resultCode, Intent data) {

            }
        }, logBundle);
        InviteStatistics.logInvitePath(getPagePath(context), logBundle, "1");
    }

    /**
     * Returns null for any context that is not an HMBaseActivity, and callers pass that null on to
     * the launcher and the stats calls.
     */
    protected String getPagePath(Context context) {
        String pagePath = null;
        if (context instanceof HMBaseActivity) {
            pagePath = ((HMThemeBaseActivity) context).getPagePath();
        }
        return pagePath;
    }

}
