/*
 * Describes a voice anchor attached to an entry point. An anchor is either a standard TTS voice or
 * a user voice, and for a user voice the receive status and the authorization, effect and voice
 * ids also matter. isValid decides whether the data is complete enough to be used.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.Serializable;

/**
 * 停靠在某个入口上的锚点
 */
@Keep
public class OppAnchor implements Serializable{


    //标准音色
    public static final int TYPE_NORMAL_TTS = 1;
    //用户音色
    public static final int TYPE_USER_VOICE = 2;

    public static final int RECV_STATUS_NO = 0;//未领取
    public static final int RECV_STATUS_YES = 1;//已领取

    /**
     * These String codes use the same numbers as the int TYPE constants ("1" standard, "2" user
     * voice), but they are separate values and do not equal type directly.
     */
    public static final String ANCHOR_TYPE_TTS = "1";
    public static final String ANCHOR_TYPE_LIUSHENG = "2";

    /**
     * 1普通tts锚点，2用户音色
     */
    public int type;
    public String id;
    public String name;
    public String vcn;
    public String iconUrl;
    public String audioUrl;
    public int receiveStatus;//领取状态,0/1

    //type为2时有意义
    public String authId;//流声授权id
    public int effect;//音效id
    public String voiceId;//语音id

    /**
     * Requires type to be 1 or 2, and name and vcn to be non-blank. receiveStatus is checked only
     * for a user voice. For example, type 1 with receiveStatus 5 passes, while type 2 with
     * receiveStatus 5 fails.
     */
    public boolean isValid() {
        return NumberUtils.isIn(type, TYPE_NORMAL_TTS, TYPE_USER_VOICE)
                && !StringUtils.isBlank(name)
                && !StringUtils.isBlank(vcn)
                && (type == TYPE_NORMAL_TTS || NumberUtils.isIn(receiveStatus, RECV_STATUS_NO, RECV_STATUS_YES));
    }

    @Override
    public String toString() {
        return "OppAnchor{" +
                "type=" + type +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", vcn='" + vcn + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", receiveStatus=" + receiveStatus +
                ", authId='" + authId + '\'' +
                ", effect=" + effect +
                ", voiceId='" + voiceId + '\'' +
                '}';
    }
}
