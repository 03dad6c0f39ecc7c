/*
 * Serializable description of one reading voice, with display data and a list of identifier
 * entries that each carry one playback mode. Helpers join the labels for display, resolve the icon
 * path through AppConfigHelper, classify the anchor type and scan identifers for online or offline
 * modes.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 虚拟主播
 */
@Keep
public class VirtualAnchor implements Serializable {

    public static final int TYPE_TTS = 0;

    public static final int TYPE_REAL = 1;

    public static final int TYPE_USER_VOICE_MINE = 2;

    public static final int TYPE_USER_VOICE_TA = 3;

    public int certStatus;
    public String id;
    public String name;
    public int sex;
    public String iconUrl;     //头像url
    public String tag;         //标签
    public int type;
    public String summary;
    public List<String> labels;
    public boolean isDefault;
    public List<VirtualAnchorIdentifierInfo> identifers;

    /**
     * Each label is prefixed by a space, so the result starts with one; returns null when there
     * are no labels.
     */
    public String buildLabels() {
        if (ListUtils.isEmpty(labels)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String label : labels) {
            builder.append(" ").append(label);
        }
        return builder.toString();
    }

    public String absoluteIconUrl() {
        return AppConfigHelper.resolveOssUrl(iconUrl);
    }

    public boolean isUserVoice() {
        return type == TYPE_USER_VOICE_MINE || type == TYPE_USER_VOICE_TA;
    }

    public boolean hasOnline() {
        // identifers must be non-null; returns true at the first identifier in online mode.
        for (VirtualAnchorIdentifierInfo info : identifers) {
            if (info.isOnline()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasOffline() {
        for (VirtualAnchorIdentifierInfo info : identifers) {
            if (info.isOffline()) {
                return true;
            }
        }
        return false;
    }

    public boolean isVerified() {
        // Only certStatus 1 counts as verified.
        return certStatus == 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VirtualAnchor) {
            VirtualAnchor anchor = (VirtualAnchor) obj;
            // Equal when both id and name match; the other anchor's id and name must be non-null.
            return anchor.id.equals(id) && anchor.name.equals(name);
        }
        return false;
    }

}
