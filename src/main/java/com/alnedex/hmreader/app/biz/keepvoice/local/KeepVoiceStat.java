/*
 * Reports 留声机 analytics events through the inherited BaseStat.logEvent. Each static method turns
 * its arguments into a string map, with keys such as d_voice_batchid, and sends it under a fixed
 * event code. Booleans become "1" or "0", and optional values are put only when non-blank, so an
 * absent field is missing from the map rather than empty. The first four methods let any exception
 * from logEvent reach the caller. The others either catch and log Exception themselves or, like
 * reportShareSource, delegate to a method that does; from reportVoiceExit on they pass null
 * instead of a map.
 */
package com.alnedex.hmreader.app.biz.keepvoice.local;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.stat.BaseStat;

import java.util.HashMap;

/**
 * description 留声机贴点统计
 */

public class KeepVoiceStat extends BaseStat {

    /**
     * 留声机权限同意
     * @param isAgree 0：不同意 1：同意
     */
    public static void reportPermissionGrant(String path, String from, boolean isAgree){
        // path and from are put even when null, because only optional keys are guarded; HashMap
        // accepts null values.
        HashMap<String,String> params = new HashMap<>();
        params.put("d_path", path);
        params.put("d_from", from);
        params.put("d_grant_permission", isAgree?"1":"0");
        logEvent("FT24001", params);
    }

    /**
     * 留声机录音时长
     */
    public static void reportVoiceLength(int voiceTimebo){
        HashMap<String,String> params = new HashMap<>();
        // The int is sent as its decimal string, so 37 becomes "37"; there is no unit conversion
        // or range check.
        params.put("i_time_len", String.valueOf(voiceTimebo));
        logEvent("FT24002", params);
    }

    /**
     * 留声机入口统计，活动id为空时不上报
     */
    public static void reportActivityEntry(String path, String from, String activiyId){
        HashMap<String,String> params = new HashMap<>();
        params.put("d_path", path);
        params.put("d_from", from);
        // A blank activity id leaves out d_activity_id entirely, and the event then carries only
        // d_path and d_from.
        if(StringUtils.isNotBlank(activiyId)){
            params.put("d_activity_id", activiyId);
        }
        logEvent("FT24003", params);
    }

    /**
     * 书籍分享统计
     */
    public static void reportBookShare(String bookName, String bookType, String voiceType, String verifyType){
        HashMap<String,String> params = new HashMap<>();
        // bookType is stored under d_share_type. voiceType and verifyType are optional and are
        // dropped when blank.
        params.put("d_bookname", bookName);
        params.put("d_share_type", bookType);
        if(StringUtils.isNotBlank(voiceType)){
            params.put("d_voice_type", voiceType);
        }
        if(StringUtils.isNotBlank(verifyType)){
            params.put("d_cert_status", verifyType);
        }
        logEvent("FT24004", params);
    }

    /**
     * 开启分享
     */
    public static void reportShareStart() {
        // Sends an empty map rather than null. The try/catch logs any Exception from logEvent, so
        // it does not propagate to the caller.
        try {
            HashMap<String, String> params = new HashMap<>();
            logEvent("FT24005", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 完成分享
     */
    public static void reportShareEnd() {
        try {
            HashMap<String, String> params = new HashMap<>();
            logEvent("FT24006", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 哪里开启分享
     */
    public static void reportShareSource(String shareSource, String shareType) {
        // Fills only source and type and passes null for the optional pair, so reportShareDetail's
        // blank checks leave those keys out; the event code is therefore also FT24007.
        reportShareDetail(shareSource, shareType, null, null);
    }

    /**
     * 分享详细情况
     */
    public static void reportShareDetail(String shareSource, String shareType, String voiceType, String verifyType) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_share_source", shareSource);
            params.put("d_share_type", shareType);
            // For example, voiceType "x" with verifyType "" yields three keys: d_share_source,
            // d_share_type and d_voice_type.
            if (StringUtils.isNotBlank(voiceType)) {
                params.put("d_voice_type", voiceType);
            }
            if (StringUtils.isNotBlank(verifyType)) {
                params.put("d_cert_status", verifyType);
            }
            logEvent("FT24007", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 邀请好友
     */
    public static void reportInvite(String inviteForm, String shareType) {
        // Two required keys and no optional ones; both are put even when null.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_invite_form", inviteForm);
            params.put("d_share_type", shareType);
            logEvent("FT24008", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 留声机接收
     */
    public static void reportVoiceBatchFrom(String batchId, String from) {
        // batchId and from are both sent here; reportVoiceBatch below sends only the batch id,
        // under FT24023.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_voice_batchid", batchId);
            params.put("d_from", from);
            logEvent("FT24022", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 开始接收留声机批次
     */
    public static void reportVoiceBatch(String batchId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_voice_batchid", batchId);
            logEvent("FT24023", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 接收留声机页面展示
     */
    public static void reportVoiceBatchView(String batchId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_voice_batchid", batchId);
            logEvent("FT24024", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Builds the same one-key map as reportVoiceBatchView and differs only in event code: FT24025
     * here versus FT24024 there.
     */
    public static void reportVoiceBatchAction(String batchId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_voice_batchid", batchId);
            logEvent("FT24025", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 留声机“正在接收”查看
     */
    public static void reportVoicePageShow() {
        try {
            HashMap<String, String> params = new HashMap<>();
            logEvent("FT24027", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Paired with reportVoicePageShow: it builds the same empty map but sends FT24028 instead of
     * FT24027.
     */
    public static void reportVoicePageLeave() {
        try {
            HashMap<String, String> params = new HashMap<>();
            logEvent("FT24028", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 留声机列表页文件展示情况
     */
    public static void reportVoiceStatus(String path, String from, String voiceType, String voiceStatus, String certifyStatus) {
        // path and from are always put, and each of the three optional fields is dropped
        // independently when blank, so the map holds two to five keys.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_path", path);
            params.put("d_from", from);
            if (StringUtils.isNotBlank(voiceType)) {
                params.put("d_voice_type", voiceType);
            }
            if (StringUtils.isNotBlank(voiceStatus)) {
                params.put("d_voice_status", voiceStatus);
            }
            if (StringUtils.isNotBlank(certifyStatus)) {
                params.put("d_cert_status", certifyStatus);
            }
            logEvent("FT24030", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void reportVoiceOpen() {
        try {
            HashMap<String, String> params = new HashMap<>();
            logEvent("FT24031", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * Keys are used as mapped: isFriend goes to i_voice_name and isSelf to i_voice_icon, both
     * always put. Only isReceived is optional.
     */
    public static void reportVoiceIconSet(String batchId, String isFriend, String isSelf, String isReceived) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_voice_batchid", batchId);
            params.put("i_voice_name", isFriend);
            params.put("i_voice_icon", isSelf);
            if (StringUtils.isNotBlank(isReceived)) {
                params.put("i_voice_receive_status", isReceived);
            }
            logEvent("FT24033", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 编辑留声机头像
     */
    public static void reportVoiceEdit() {
        try {
            HashMap<String, String> params = new HashMap<>();
            logEvent("FT24034", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }


    /**
     * 保存编辑
     */
    public static void reportVoiceSave() {
        try {
            HashMap<String, String> params = new HashMap<>();
            logEvent("FT24035", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 接收留声机
     */
    public static void reportReceived(boolean result) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // true becomes "1" and false becomes "0" under i_received.
            params.put("i_received", result ? "1" : "0");
            logEvent("FT24036", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 接收页面删除声音
     */
    public static void reportVoiceDelete() {
        try {
            HashMap<String, String> params = new HashMap<>();
            logEvent("FT24042", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 接收页面语音状态展示
     */
    public static void reportVoiceText(String path, String status, String isReceived) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // path is stored under d_voice_batchid, status under i_text and isReceived under
            // d_from; all three are put without a blank check.
            params.put("d_voice_batchid", path);
            params.put("i_text", status);
            params.put("d_from", isReceived);
            logEvent("FT24037", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 主动删除留声机
     */
    public static void reportVoiceBatchRemove(String batchId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_voice_batchid", batchId);
            logEvent("FT24038", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 发送分享留声机
     */
    public static void reportVoiceShare() {
        try {
            HashMap<String, String> params = new HashMap<>();
            logEvent("FT24039", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 进入/退出编辑模式
     */
    public static void reportVoiceEditMode(String batchId, boolean isEnter) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_voice_batchid", batchId);
            // isEnter true sends d_isedit "1", and false sends "0".
            params.put("d_isedit", isEnter ? "1" : "0");
            logEvent("FT24040", params);
        } catch (Exception e) {
            Logging.e("xiaoming", ExceptionUtils.buildException(e));
        }
    }

    public static void reportVoiceExit() {
        try {
            // Passes a null map instead of an empty one, cast to HashMap<String, String>; what
            // logEvent does with null is left to BaseStat. The catch here logs with an empty tag.
            logEvent("FT24043", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("", ExceptionUtils.buildException(e));
        }
    }


    /**
     * 转写失败时点击重转
     */
    public static void reportVoiceRetry() {
        try {
            // Same null-map pattern as reportVoiceExit, under FT24044.
            logEvent("FT24044", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("", ExceptionUtils.buildException(e));
        }
    }


    /**
     * 发布留声（第一步）关闭/返回
     */
    public static void reportVoiceCancel() {
        try {
            logEvent("FT24048", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("", ExceptionUtils.buildException(e));
        }
    }


    /**
     * 发布留声（第二步）点击发布
     */
    public static void reportVoicePublish() {
        // The step methods from here on send no parameters, so only their event codes, FT24053
        // through FT24057, tell the steps apart.
        try {
            logEvent("FT24053", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 发送分享留声（第三步）点击接受
     */
    public static void reportVoiceReceive() {
        try {
            logEvent("FT24054", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("", ExceptionUtils.buildException(e));
        }
    }

    /**
     *发送分享留声（第四步）点击刷新
     */
    public static void reportVoiceRefresh() {
        try {
            logEvent("FT24055", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 发送分享留声（第四步）点击完成
     */
    public static void reportVoiceFinish() {
        try {
            logEvent("FT24056", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("", ExceptionUtils.buildException(e));
        }
    }

    /**
     * 发送分享留声（第四步）点击其他
     */
    public static void reportVoiceOther() {
        try {
            logEvent("FT24057", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("", ExceptionUtils.buildException(e));
        }
    }


    /**
     * 重点用户看最后一句
     */
    public static void reportVoiceLast() {
        // Another null-map event, FT24058, with the same empty-tag logging on failure.
        try {
            logEvent("FT24058", (HashMap<String, String>) null);
        } catch (Exception e) {
            Logging.e("", ExceptionUtils.buildException(e));
        }
    }

    public static void reportReceiveStatus(String batchId, String receiveStatus) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("d_voice_batchid", batchId);
            // receiveStatus is put as given, even when null or blank, unlike the guarded
            // i_voice_receive_status in reportVoiceIconSet.
            params.put("i_receive_status", receiveStatus);
            logEvent("FT24059", params);
        } catch (Exception e) {
            Logging.e("", ExceptionUtils.buildException(e));
        }
    }
}
