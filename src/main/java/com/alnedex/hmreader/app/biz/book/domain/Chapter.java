/*
 * Wraps either a text catalog item or an audio chapter, along with a type string. TYPE_TEXT and
 * TYPE_AUDIO are the two values defined for that type. The setters are independent, so nothing
 * here keeps type consistent with which chapter field is filled. Callers have to set both
 * themselves.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.ICatalogItem;

import java.io.Serializable;

@Keep
public class Chapter implements Serializable {

    public static final String TYPE_TEXT = "1";

    public static final String TYPE_AUDIO = "2";

    private String type;

    private ICatalogItem textChapter;

    private AudioChapter audioChapter;

    public ICatalogItem getTextChapter() {
        return textChapter;
    }

    public void setTextChapter(ICatalogItem textChapter) {
        this.textChapter = textChapter;
    }

    public AudioChapter getAudioChapter() {
        return audioChapter;
    }

    public void setAudioChapter(AudioChapter audioChapter) {
        this.audioChapter = audioChapter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
