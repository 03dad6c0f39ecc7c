/*
 * Event carrying an HMUserVoice, a position that defaults to 0, and a needRefresh flag that starts
 * true; the constructors set only voice and position.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

public class UserVoiceEvent extends BaseEvent {

    public HMUserVoice voice;
    public int position = 0;
    public boolean needRefresh = true;

    public UserVoiceEvent() {
    }

    public UserVoiceEvent(HMUserVoice voice) {
        this.voice = voice;
    }

    public UserVoiceEvent(HMUserVoice voice, int position) {
        this.voice = voice;
        this.position = position;
    }
}
