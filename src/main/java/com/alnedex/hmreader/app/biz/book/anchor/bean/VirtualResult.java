/*
 * Pairs a VirtualAnchor with its VirtualAnchorIdentifierInfo and tracks offline download state for
 * it. Validity, default status, the description and download status are all derived from these two
 * objects. The Downloadable methods take their URL and key from the identifier info.
 */
package com.alnedex.hmreader.app.biz.book.anchor.bean;

import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;
import com.alnedex.hmreader.common.download2.Downloadable;

import java.io.Serializable;

public class VirtualResult implements Downloadable, Serializable {

    /**
     * DOWNLOAD_STATUS_NONE is what getOfflineAnchorDownloadStatus returns for a null or invalid
     * result.
     */
    public static final int DOWNLOAD_STATUS_NONE = -1;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 0;
    public static final int DOWNLOAD_STATUS_FINISHED = 1;
    public static final int DOWNLOAD_STATUS_FAILED = 2;
    public static final int DOWNLOAD_STATUS_STOP = 5;

    public VirtualAnchor virtualAnchor;
    public VirtualAnchorIdentifierInfo identifierInfo;
    public int downloadStatus;
    public int downloadProgress = 0;
    public boolean showNewTag = false;

    public VirtualResult(VirtualAnchor virtualAnchor, VirtualAnchorIdentifierInfo info) {
        this.virtualAnchor = virtualAnchor;
        this.identifierInfo = info;
    }

    /**
     * True only when both parts exist, the anchor's type is not 1, and both the anchor and the
     * identifier info flag themselves as default.
     */
    public boolean isDefault() {
        return virtualAnchor != null && 1 != virtualAnchor.type && virtualAnchor.isDefault
                && identifierInfo != null && identifierInfo.isDefault;
    }

    public boolean isValid() {
        return virtualAnchor != null && identifierInfo != null && identifierInfo.isValid();
    }

    /**
     * Example: anchor name N, voice name v and audioMode 2 give N(v，offline-label). A mode outside
     * 1 to 3 adds no label, leaving N(v，). An invalid result gets a fixed message.
     */
    public String getDes() {
        if (isValid()) {
            StringBuilder des = new StringBuilder(virtualAnchor.name);
            des.append("(").append(identifierInfo.voiceName).append("，");
            switch (identifierInfo.audioMode) {
                case 1:
                    des.append("在线");
                    break;
                case 2:
                    des.append("离线");
                    break;
                case 3:
                    des.append("分布式");
                    break;
                default:
                    break;
            }
            des.append(")");
            return des.toString();
        } else {
            return "主播数据不合法";
        }
    }

    public static int getOfflineAnchorDownloadStatus(VirtualResult virtualResult) {
        int status;
        if (virtualResult != null && virtualResult.isValid()) {
            status = virtualResult.identifierInfo.getDownloadStatus();
        } else {
            status = DOWNLOAD_STATUS_NONE;
        }
        return status;
    }

    /**
     * Needs both a finished status and VirtualAnchorHelper.hasCommonJet(), so a finished voice
     * still counts as not downloaded without the latter.
     */
    public boolean isDownloaded() {
        return getOfflineAnchorDownloadStatus(this) == DOWNLOAD_STATUS_FINISHED && VirtualAnchorHelper.hasCommonJet();
    }

    @Override
    public boolean equals(Object obj) {
        // Two results are equal when both their anchors and their identifier infos are equal. Any
        // other object falls back to identity.
        if (obj instanceof VirtualResult) {
            VirtualResult other = (VirtualResult) obj;
            return other.virtualAnchor.equals(virtualAnchor) && other.identifierInfo.equals(identifierInfo);
        }
        return super.equals(obj);
    }

    @Override
    public String getDownloadableUrl() {
        return identifierInfo.absoluteOfflineUrl();
    }

    @Override
    public String getDownloadKey() {
        // Results that share a voice name share this key.
        return "ANCHOR_" + identifierInfo.voiceName;
    }
}
