/*
 * Static reporters for the my-anchor page. Its two own events go out through logEvent with fixed
 * codes and empty parameter maps, and the rest pass through to KeepVoiceStat. Several methods drop
 * some of their arguments. The give-anchor and accelerate clicks report the same share start.
 */
package com.alnedex.hmreader.app.biz.keepvoice.stats;

import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.biz.stat.BaseStat;

import java.util.HashMap;

/**
 * description 我的主播页面贴点统计，与留声机其他页面相同的事件交给KeepVoiceStat上报
 */
public class KeepVoiceStats extends BaseStat {

    /**
     * 登录提示点击
     */
    public static void logLoginClick() {
        // Sent with no parameters, so only the event code tells this event apart.
        logEvent("FT24060", new HashMap<String, String>());
    }

    /**
     * 试听主播
     */
    public static void logListen() {
        logEvent("FT24061", new HashMap<String, String>());
    }

    /**
     * 分享途径
     * @param shareSource 1：分享图片 2：赠送主播
     */
    public static void logShareType(String shareSource, String shareType) {
        // Both values go to KeepVoiceStat unchanged.
        KeepVoiceStat.reportShareSource(shareSource, shareType);
    }

    /**
     * 分享完成
     * @param inviteFrom 2：加速 3：分享图片
     */
    public static void logShareResult(String inviteFrom, String channel) {
        KeepVoiceStat.reportInvite(inviteFrom, channel);
    }

    /**
     * 赠送主播分享完成
     */
    public static void logShareSuccess(String channel) {
        // The channel is not passed on, because the share-end report takes no arguments.
        KeepVoiceStat.reportShareEnd();
    }

    /**
     * 点击赠送主播
     */
    public static void logGiveAnchorClick() {
        KeepVoiceStat.reportShareStart();
    }

    /**
     * 点击分享加速
     */
    public static void logAccelerateClick() {
        KeepVoiceStat.reportShareStart();
    }

    /**
     * 进入编辑
     */
    public static void logEditClick(String batchId) {
        // Reports edit mode as entered (true) for this batch.
        KeepVoiceStat.reportVoiceEditMode(batchId, true);
    }

    /**
     * 编辑保存成功
     */
    public static void logVoiceEdited(String batchId) {
        // The batch id is not sent, because the save report takes no arguments.
        KeepVoiceStat.reportVoiceSave();
    }

    /**
     * 点击删除
     */
    public static void logDeleteClick(String batchId) {
        KeepVoiceStat.reportVoiceDelete();
    }

    /**
     * 删除成功
     */
    public static void logDeleteSuccess(String batchId) {
        // The batch id is forwarded here, unlike in the delete-click report.
        KeepVoiceStat.reportVoiceBatchRemove(batchId);
    }

    /**
     * 刷新制作状态
     */
    public static void logVoiceStatus() {
        // Takes no arguments and only forwards the refresh report.
        KeepVoiceStat.reportVoiceRefresh();
    }

    /**
     * 查看领取情况
     */
    public static void logManageClick() {
        KeepVoiceStat.reportVoicePageShow();
    }
}
