/*
 * Event-bus event carrying one integer state fixed at construction.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import com.iflytek.lab.eventbus.BaseEvent;

public class ReadingEvent extends BaseEvent {

    private int state;

    public ReadingEvent(int state) {
        this.state = state;
    }
}
