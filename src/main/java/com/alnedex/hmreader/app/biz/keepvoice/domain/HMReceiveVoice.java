/*
 * Entry for a voice received from another user, holding the author's icon and name, a batch id, a
 * receive id and a revoke state. revokeStatus is a String holding "0" or "1", not an int.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

@Keep
public class HMReceiveVoice {

    // voice 撤销状态
    public static final String REVOKE_STATUS_OK = "0";  //可用
    public static final String REVOKE_STATUS_CANCEL = "1";  //撤销

    public String iconUrl;  //作者的icon url
    public String friendName;  //作者名称
    public String batchId;  //批次id
    public Long receiveId;  //接收id
    public String revokeDate;
    public String revokeStatus; //是否还可用（为0时可用）

    /**
     * Hands the stored icon path straight to AppConfigHelper.resolveOssUrl. There is no local file
     * or res scheme check here, unlike HMUserVoice.absoluteIconUrl.
     */
    public String absoluteIconUrl() {
        return AppConfigHelper.resolveOssUrl(iconUrl);
    }
}
