package com.alnedex.hmreader.app.event;

/**
 * The list of the user's voices changed: code says how, message carries the voice as JSON.
 */
public class UserVoiceListEvent extends CodeMessageEvent {

    /**
     * code and message go unchanged to CodeMessageEvent.
     */
    public UserVoiceListEvent(int code, String message) {
        super(code, message);
    }
}
