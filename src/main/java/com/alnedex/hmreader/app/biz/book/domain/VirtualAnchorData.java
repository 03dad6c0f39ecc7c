/*
 * Anchor list payload with groups, an app id and a display flag; support() reports whether any
 * usable synthesized voice exists.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.ListUtils;

import java.util.List;

@Keep
public class VirtualAnchorData {

    public List<VirtualAnchor> anchors;
    public List<VirtualAnchorGroup> groups;
    public String mscAppId;
    public int lineShow;


    /**
     * Skips null anchors, anchors without identifiers and real-voice anchors, then returns true at
     * the first identifier that is both valid and supported. For example, an anchor whose only
     * entry is online, has status 1 and has a voice name counts.
     */
    public boolean support() {
        if (ListUtils.isEmpty(anchors)) {
            return false;
        }
        for (VirtualAnchor virtualAnchor : anchors) {
            if (virtualAnchor == null) {
                continue;
            }
            if (ListUtils.isEmpty(virtualAnchor.identifers) || virtualAnchor.type == VirtualAnchor.TYPE_REAL) {
                continue;
            }
            for (VirtualAnchorIdentifierInfo info : virtualAnchor.identifers) {
                if (info != null && info.isValid()) {
                    if (info.support()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
