/*
 * Event carrying an integer code and a message, both public and set at construction.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

public class CodeMessageEvent extends BaseEvent {

    public int code;
    public String message;

    public CodeMessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
