/*
 * Event-bus event carrying share state; PlatformSharer posts 1 success, 2 failure, 3 cancel.
 */
package com.alnedex.hmreader.app.biz.share;

import com.iflytek.lab.eventbus.BaseEvent;

public class ShareStateEvent extends BaseEvent {
    public int state;

    public ShareStateEvent(int state) {
        this.state = state;
    }
}
