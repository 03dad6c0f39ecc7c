/*
 * Describes one playback mode of an anchor: audioMode picks common, online, offline, dual or user
 * voice, and the other fields carry voice ids, status and offline package details. isValid checks
 * that the fields a mode needs are present. support() adds the runtime condition: online needs
 * status on, while offline and dual need status on or a finished local package. Download state
 * comes from first checking for the unpacked .jet file in the anchor directory and then asking the
 * primary download manager about the package URL.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.download2.DownloadManagerHolder;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;
import java.io.Serializable;

/**
 * 虚拟主播标识符
 */
@Keep
public class VirtualAnchorIdentifierInfo implements Serializable {

    public static final int TTS_COMMON = 0;
    public static final int TTS_ONLINE = 1;
    public static final int TTS_OFFLINE = 2;
    public static final int TTS_DIS = 3;
    public static final int TTS_USER_VOICE = 4;

    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 2;

    public static final int EFFECT_NEW = 1;//新效果

    public static final int DOWNLOAD_STATUS_NONE = -1;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 0;
    public static final int DOWNLOAD_STATUS_FINISHED = 1;
    public static final int DOWNLOAD_STATUS_FAILED = 2;//下载失败
    public static final int DOWNLOAD_STATUS_STOP = 5;

    public int audioMode; //0:TTS播报人，1：在线，2：离线，3：离在线双模
    public int basicsSpeed = 50;//基础语速
    public long identiferId;
    public String voiceId; // 合成子voiceId
    public String voiceName; // 离线MSC库 voiceName
    public boolean isDefault; // 是否是默认虚拟主播
    public String offlineUrl;
    public String authId;
    public String packetSize;
    public String zipOffUrl; // 压缩离线包下载地址 zip格式
    public String zipPacketSize; //压缩包大小
    /**
     * Defaults to STATUS_ON.
     */
    public int status = 1;
    public int effect;

    public boolean needNetworkForPlay() {
        // Dual mode is in both groups: it needs the network like online and a downloaded resource
        // like offline.
        return isDis() || isOnline();
    }

    public boolean isOnline() {
        return TTS_ONLINE == audioMode;
    }

    public boolean isUserVoice() {
        return TTS_USER_VOICE == audioMode;
    }

    public boolean isOffline() {
        return TTS_OFFLINE == audioMode;
    }

    public boolean isDis() {
        return TTS_DIS == audioMode;
    }

    public boolean needDownloadRes() {
        return isOffline() || isDis();
    }

    public String absoluteOfflineUrl() {
        // Resolves the zip package path through AppConfigHelper; returns null when zipOffUrl is
        // blank.
        if (StringUtils.isNotBlank(zipOffUrl)) {
            return AppConfigHelper.resolveOssUrl(zipOffUrl);
        }
        return null;
    }

    public String getPacketSize() {
        // Prefers the zip package size and falls back to packetSize when it is blank.
        if (StringUtils.isNotBlank(zipPacketSize)) {
            return zipPacketSize;
        }
        return packetSize;
    }

    //类型是否支持
    public boolean support() {
        // Common and user-voice modes are rejected up front.
        if (!NumberUtils.isIn(audioMode, TTS_ONLINE, TTS_OFFLINE, TTS_DIS)) {
            return false;
        }

        if (isOnline()) {
            return isStatusOn();
        } else if (isOffline() || isDis()) {
            // A status other than on still passes when the package is already unpacked locally.
            return isStatusOn() || getDownloadStatus() == DOWNLOAD_STATUS_FINISHED; //离线资源压缩包下载完成
        }
        return false;
    }

    public boolean isNewEffect(){
        return effect == EFFECT_NEW;
    }

    public int getDownloadStatus() {
        // NONE also covers online and user-voice modes and a blank package URL.
        if (!(isOffline() || isDis()) || TextUtils.isEmpty(absoluteOfflineUrl())) {
            return DOWNLOAD_STATUS_NONE;
        }
        String jetFileName = voiceName + ".jet";
        // A present <voiceName>.jet file under the mode's anchor directory counts as finished
        // before any download manager state is consulted.
        File jetFile = new File(FileManager.getAnchorDir(audioMode), jetFileName);
        if (jetFile.exists()) { // 解压完成
            return DOWNLOAD_STATUS_FINISHED;
        }
        DownloadObserverInfo observerInfo = DownloadManagerHolder.getPrimaryManager().getObserverInfoByUrl(absoluteOfflineUrl());
        if (observerInfo == null) {
            return DOWNLOAD_STATUS_NONE;
        }
        if (observerInfo.getStatus() == 3) {//正在下载
            return DOWNLOAD_STATUS_DOWNLOADING;
        } else {
            return DOWNLOAD_STATUS_FAILED;
        }
    }

    private boolean isStatusOn() {
        return status == STATUS_ON;
    }

    public boolean isValid() {
        // voiceName is required for every mode. Online and user voice need nothing more, while
        // offline and dual also need zipOffUrl.
        if (!NumberUtils.isIn(audioMode, TTS_ONLINE, TTS_OFFLINE, TTS_DIS, TTS_USER_VOICE) || StringUtils.isEmpty(voiceName)) {
            return false;
        }
        if (isOnline()) {
            return true;
        } else if (isOffline() || isDis()) {
            return StringUtils.isNotBlank(zipOffUrl);
        } else if (isUserVoice()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VirtualAnchorIdentifierInfo) {
            VirtualAnchorIdentifierInfo info = (VirtualAnchorIdentifierInfo) obj;
            // Equality uses voiceName, effect and audioMode, and the other object's voiceName must
            // be non-null. Any other type falls back to identity equality.
            return info.voiceName.equals(voiceName) && info.effect == effect && info.audioMode == audioMode;
        }
        return super.equals(obj);
    }

}
