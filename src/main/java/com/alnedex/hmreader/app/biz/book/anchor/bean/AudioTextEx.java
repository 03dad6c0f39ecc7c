/*
 * Extends AudioText with an id and a display text, copying name and content from the given
 * AudioText unless it is null.
 */
package com.alnedex.hmreader.app.biz.book.anchor.bean;

import com.alnedex.hmreader.app.biz.keepvoice.domain.AudioText;

public class AudioTextEx extends AudioText {
    public String mShowText;
    public int mID;

    public AudioTextEx(int id, AudioText audioText) {
        mID = id;
        if (audioText != null){
            name = audioText.name;
            content = audioText.content;
        }
    }
}
