/*
 * Opens the web page for a voice, titled with the voice's name; the listen URL is fixed in the
 * constructor and is the same for every voice it plays.
 */
package com.alnedex.hmreader.app.biz.book.anchor.util;

import android.content.Context;

import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

/**
 * 试听主播：打开主播的试听页
 */
public class VoicePreviewer {

    private final String listenUrl;

    public VoicePreviewer(String listenUrl) {
        this.listenUrl = listenUrl;
    }

    public void play(Context context, HMUserVoice voice) {
        HMWebViewActivity.start(context, voice.voiceName, listenUrl);
    }
}
