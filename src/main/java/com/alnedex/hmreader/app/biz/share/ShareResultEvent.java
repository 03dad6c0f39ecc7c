/*
 * Event-bus event carrying an integer share result in a public field.
 */
package com.alnedex.hmreader.app.biz.share;

import com.iflytek.lab.eventbus.BaseEvent;

public class ShareResultEvent extends BaseEvent {
    public int result;

    public ShareResultEvent(int result) {
        this.result = result;
    }
}
