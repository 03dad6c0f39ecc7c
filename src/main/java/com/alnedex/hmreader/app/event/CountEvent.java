/*
 * Event carrying one public int count, left at 0 by the no-argument constructor.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

public class CountEvent extends BaseEvent {

    public int count;

    public CountEvent() {
    }

    public CountEvent(int count) {
        this.count = count;
    }
}
