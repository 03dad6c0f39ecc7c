/*
 * Event carrying one public int index, which stays 0 under the no-argument constructor.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

public class IndexEvent extends BaseEvent {

    public int index;

    public IndexEvent() {
    }

    public IndexEvent(int index) {
        this.index = index;
    }
}
