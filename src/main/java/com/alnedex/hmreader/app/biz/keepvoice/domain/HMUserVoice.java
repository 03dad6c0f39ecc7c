/*
 * Voice library entry for one user voice, described by integer codes for training status, source,
 * owner, file type, sex, receive status and recommendation status. Boolean helpers each test one
 * of these codes against its constants. copy and copyFrom move the same list of fields between
 * instances. Icon paths are resolved through AppConfigHelper unless they already carry a file or
 * res scheme. convert2VirtualAnchor maps an entry into the book module's VirtualAnchor.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

import java.io.Serializable;
import java.util.List;

@Keep
public class HMUserVoice implements Serializable {

    /**
     * These codes are not in pipeline order (-1 pending, 2 training, 1 success, 0 failed).
     * isMaking treats -1 and 2 as in progress, and isSuccess accepts only 1.
     */
    public static final int STATUS_PENDING = -1;    //排队中
    public static final int STATUS_SUCCESS = 1;     //训练成功
    public static final int STATUS_FAILED = 0;      //训练失败
    public static final int STATUS_TRAINING = 2;    //正在训练

    /**
     * src records where this copy came from, and owner records who made the voice. These are
     * separate fields, and the helpers below read only src.
     */
    public static final int SOURCE_MINE = 1;       //我自己训练
    public static final int SOURCE_TA = 2;         //我被赠送

    public static final int TYPE_TTS = 1;          //合成
    public static final int TYPE_USER_VOICE = 2;   //真人

    public static final int OWNER_TYPE_MINE = 1;   //作者是自己
    public static final int OWNER_TYPE_TA = 2;     //作者是其他人

    public static final int SEX_UNKNOWN = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;


    /**
     * Only 0 and 1 have constants here, although the receiveStatus field comment also lists a
     * value 2.
     */
    public static final int CAN_RECEIVE_STATUS = 1; //可赠送状态
    public static final int NOT_RECEIVE_STATUS = 0; //不可赠送状态

    /**
     * recomdStatus starts at -1, which matches none of these five codes, so every recomd check
     * below returns false until a value is set.
     */
    public static final int RECOMD_STATUS_INITIALIZATION = 0;
    public static final int RECOMD_STATUS_PENDING_REVIEW = 1;
    public static final int RECOMD_STATUS_REVIEW_NOT_PASSED = 2;
    public static final int RECOMD_STATUS_RECOMMENDED = 3;
    public static final int RECOMD_STATUS_CANCEL_RECOMD = 4;


    /**
     * Compared against Uri.getScheme with case-sensitive equals, so "file" and "res" match but
     * "FILE" does not.
     */
    private static final String LOCAL_FILE_SCHEME = "file";
    private static final String LOCAL_RESOURCE_SCHEME = "res";

    //批次id  提交数据需用batchId
    public String batchId;

    //主播名称
    public String voiceName;

    //0未知，1男生，2女生
    public int sex;

    //icon url
    public String iconUrl;

    //tts发音人vcn  提交数据用vcn
    public String vcn;

    //语音转换发音人vcn
    public String xvcVcn;

    //提交任务id  提交数据需要用taskId
    public String taskId;

    //提交数据需要用authId
    public String authId;

    //-1等待，1成功，0失败，2训练中
    public int status;
    //赠送后的权限状态：0 不可赠送，1可赠送  2可接收
    public int receiveStatus;

    //音库所有者类型：1自己 2他人
    public int owner;

    //音库来源类型：1自己训练，2被赠送
    public int src;

    /**
     * 剩余时长
     */
    public Long remainTime;

    //如果是真人生产进度的百分比  (e.g. 10% ==> 10)
    public String percent;

    //分享次数
    public Integer shareTimes;

    public Long createTime;
    public Long updateTime;

    public int receiveNum;

    //作者userId
    public String fromUserId;
    //作者用户名
    public String fromUserNickName;
    //作者用户头像
    public String fromUserIconUrl;


    // 标签数组
    public List<String> labels;
    // 主播签名
    public String signature;

    // 试听文本
    public String ttsText;

    // 试听音频
    public String audioUrl;

    //文件类型 1tts文件  2真人文件
    public int type;

    //推荐状态 0初始化 1正在审核 2审核未通过 3已推荐 4取消推荐
    public int recomdStatus = -1;

    /** VIP **/
    // 实名认证状态：0 未认证 ，1已认证
    public int certStatus;

    // 接收模式
    public int receiveMode;

    /**
     * 身份标签列表
     */
    public List<VirtualAnchorIdentifierInfo> identifers;

    public HMUserVoice() {

    }

    /**
     * Returns a shallow copy. labels is the same list object in both instances, so changes to it
     * show in both. type and identifers are not copied, so the copy keeps its defaults of 0 and
     * null. recomdStatus is copied over its default of -1.
     */
    public HMUserVoice copy() {
        HMUserVoice newUserVoice = new HMUserVoice();
        newUserVoice.batchId = this.batchId;
        newUserVoice.voiceName = this.voiceName;
        newUserVoice.sex = this.sex;
        newUserVoice.iconUrl = this.iconUrl;
        newUserVoice.vcn = this.vcn;
        newUserVoice.xvcVcn = this.xvcVcn;
        newUserVoice.taskId = this.taskId;
        newUserVoice.authId = this.authId;
        newUserVoice.status = this.status;
        newUserVoice.receiveStatus = this.receiveStatus;
        newUserVoice.owner = this.owner;
        newUserVoice.src = this.src;
        newUserVoice.remainTime = this.remainTime;
        newUserVoice.percent = this.percent;
        newUserVoice.shareTimes = this.shareTimes;
        newUserVoice.createTime = this.createTime;
        newUserVoice.updateTime = this.updateTime;
        newUserVoice.receiveNum = this.receiveNum;
        newUserVoice.fromUserId = this.fromUserId;
        newUserVoice.fromUserNickName = this.fromUserNickName;
        newUserVoice.fromUserIconUrl = this.fromUserIconUrl;
        newUserVoice.labels = this.labels;
        newUserVoice.signature = this.signature;
        newUserVoice.ttsText = this.ttsText;
        newUserVoice.audioUrl = this.audioUrl;
        newUserVoice.recomdStatus = this.recomdStatus;
        newUserVoice.certStatus = this.certStatus;
        newUserVoice.receiveMode = this.receiveMode;
        return newUserVoice;
    }

    /**
     * Overwrites the same fields that copy() sets. This object's type and identifers keep their
     * current values, and labels ends up shared with the source.
     */
    public void copyFrom(HMUserVoice newUserVoice) {
        this.batchId = newUserVoice.batchId;
        this.voiceName = newUserVoice.voiceName;
        this.sex = newUserVoice.sex;
        this.iconUrl = newUserVoice.iconUrl;
        this.vcn = newUserVoice.vcn;
        this.xvcVcn = newUserVoice.xvcVcn;
        this.taskId = newUserVoice.taskId;
        this.authId = newUserVoice.authId;
        this.status = newUserVoice.status;
        this.receiveStatus = newUserVoice.receiveStatus;
        this.owner = newUserVoice.owner;
        this.src = newUserVoice.src;
        this.remainTime = newUserVoice.remainTime;
        this.percent = newUserVoice.percent;
        this.shareTimes = newUserVoice.shareTimes;
        this.createTime = newUserVoice.createTime;
        this.updateTime = newUserVoice.updateTime;
        this.receiveNum = newUserVoice.receiveNum;
        this.fromUserId = newUserVoice.fromUserId;
        this.fromUserNickName = newUserVoice.fromUserNickName;
        this.fromUserIconUrl = newUserVoice.fromUserIconUrl;
        this.labels = newUserVoice.labels;
        this.signature = newUserVoice.signature;
        this.ttsText = newUserVoice.ttsText;
        this.audioUrl = newUserVoice.audioUrl;
        this.recomdStatus = newUserVoice.recomdStatus;
        this.certStatus = newUserVoice.certStatus;
        this.receiveMode = newUserVoice.receiveMode;
    }


    public boolean isSuccess() {
        return this.status == STATUS_SUCCESS;
    }

    /**
     * 是否正在制作
     */
    public boolean isMaking() {
        // True for -1 (pending) and 2 (training). Both finished states, 0 and 1, return false.
        return this.status == STATUS_PENDING || this.status == STATUS_TRAINING;
    }

    public boolean isMale() {
        return this.sex == SEX_MALE;
    }

    public String absoluteIconUrl() {
        if (StringUtils.isNotBlank(iconUrl)) {
            Uri iconUri = Uri.parse(iconUrl);
            if (isLocalFileUri(iconUri) || isLocalResourceUri(iconUri)) {
                return iconUrl;
            }
        }
        return AppConfigHelper.resolveOssUrl(iconUrl);
    }

    /**
     * Unlike absoluteIconUrl, there is no local-scheme check, so every author icon path goes
     * through resolveOssUrl.
     */
    public String absoluteAuthorIconUrl() {
        return AppConfigHelper.resolveOssUrl(fromUserIconUrl);
    }

    /**
     * 是不是我自己做的
     */
    public boolean isMadeByMyself() {
        return this.src == SOURCE_MINE;
    }

    /**
     * 是不是别人送的真人
     */
    public boolean isReceivedUserVoice() {
        // Needs both src == 2 and type == 2. A received TTS voice (type 1) fails this check but
        // passes isReceivedVoice.
        return this.src == SOURCE_TA && this.type == TYPE_USER_VOICE;
    }

    /**
     * 是不是别人送的
     */
    public boolean isReceivedVoice() {
        return this.src == SOURCE_TA;
    }

    /**
     * Whether the uri uses the "file" scheme
     */
    public static boolean isLocalFileUri(@Nullable Uri uri) {
        // A null uri gives a null scheme, and equals(null) is false, so null input returns false.
        return LOCAL_FILE_SCHEME.equals(getSchemeOrNull(uri));
    }

    @Nullable
    public static String getSchemeOrNull(@Nullable Uri uri) {
        // Returns null both for a null uri and for a relative uri with no scheme.
        return (uri == null) ? null : uri.getScheme();
    }


    /**
     * Whether the uri uses the "res" scheme
     */
    public static boolean isLocalResourceUri(@Nullable Uri uri) {
        return LOCAL_RESOURCE_SCHEME.equals(getSchemeOrNull(uri));
    }

    /**
     * recomdStatus 0初始化
     * recomdStatus return 0
     */
    public boolean initRecomdStatus() {
        // Each of these five recomd checks compares recomdStatus with exactly one constant, so at
        // most one of them is true at a time.
        return this.recomdStatus == RECOMD_STATUS_INITIALIZATION;
    }

    /**
     * recomdStatus 1正在审核
     * recomdStatus return 1
     */
    public boolean reviewRecomdStatus() {
        return this.recomdStatus == RECOMD_STATUS_PENDING_REVIEW;
    }

    /**
     * recomdStatus 2审核未通过
     * recomdStatus return 2
     */
    public boolean notPassedRecomdStatus() {
        return this.recomdStatus == RECOMD_STATUS_REVIEW_NOT_PASSED;
    }

    /**
     * recomdStatus 已推荐
     * recomdStatus return 3
     */
    public boolean recomdStatus() {
        return this.recomdStatus == RECOMD_STATUS_RECOMMENDED;
    }

    /**
     * recomdStatus 4取消推荐
     * recomdStatus return 4
     */
    public boolean cancelReviewRecomdStatus() {
        return this.recomdStatus == RECOMD_STATUS_CANCEL_RECOMD;
    }

    public String desc() {
        // Example: voiceName "Ann" gives "[Ann]", and a null voiceName gives "[null]".
        return String.format("[%s]", voiceName);
    }

    @Override
    public String toString() {
        // identifers, certStatus and receiveMode are left out of this string. recomdStatus and
        // type are printed inside quotes even though they are ints.
        return "HMUserVoice{" +
                "batchId='" + batchId + '\'' +
                ", voiceName='" + voiceName + '\'' +
                ", sex=" + sex +
                ", iconUrl='" + iconUrl + '\'' +
                ", vcn='" + vcn + '\'' +
                ", xvcVcn='" + xvcVcn + '\'' +
                ", taskId='" + taskId + '\'' +
                ", authId='" + authId + '\'' +
                ", status=" + status +
                ", receiveStatus=" + receiveStatus +
                ", owner=" + owner +
                ", src=" + src +
                ", remainTime=" + remainTime +
                ", percent='" + percent + '\'' +
                ", shareTimes=" + shareTimes +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", receiveNum=" + receiveNum +
                ", fromUserId='" + fromUserId + '\'' +
                ", fromUserNickName='" + fromUserNickName + '\'' +
                ", fromUserIconUrl='" + fromUserIconUrl + '\'' +
                ", labels='" + labels + '\'' +
                ", signature='" + signature + '\'' +
                ", ttsText='" + ttsText + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", recomdStatus='" + recomdStatus + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    public boolean isUserVoice() {
        return this.type == TYPE_USER_VOICE;
    }


    /**
     * type 1 (TTS) maps to anchor type 0. type 2 maps to anchor type 2 when src is SOURCE_MINE and
     * to 3 otherwise. Any other type value leaves va.type unset here. batchId fills both id and
     * tag, and labels and identifers are passed as the same list objects.
     */
    public VirtualAnchor convert2VirtualAnchor() {
        VirtualAnchor va = new VirtualAnchor();
        va.id = this.batchId;
        va.name = this.voiceName;

        if (this.type == TYPE_TTS) {
            va.type = 0;
        } else if (this.type == TYPE_USER_VOICE) {
            if (isMadeByMyself()) {
                va.type = 2;
            } else {
                va.type = 3;
            }
        }
        va.iconUrl = this.iconUrl;
        va.isDefault = false;
        va.labels = this.labels;
        va.sex = this.sex;
        va.identifers = this.identifers;
        // VIP  -- 实名认证状态
        va.certStatus = this.certStatus;
        va.tag = this.batchId;
        return va;
    }

    /**
     * 拼装标签 Label 列表，每个标签前加一个空格
     * 无标签时返回 null
     */
    public String buildLabels() {
        // Example: labels ["warm", "calm"] gives " warm calm", with a leading space before the
        // first label and no trailing space.
        String label = null;
        if (ListUtils.isNotEmpty(labels)) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String item : labels) {
                stringBuilder.append(" ").append(item);
            }
            label = stringBuilder.toString();
        }
        return label;
    }

    /**
     * 判断是否认证VIP：
     * 1 认证
     */
    public boolean isVerified() {
        // Only the value 1 counts as verified, so 0 and any unexpected value return false.
        return this.certStatus == 1;
    }
}
