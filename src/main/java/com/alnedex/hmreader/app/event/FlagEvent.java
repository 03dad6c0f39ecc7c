/*
 * Event carrying one public boolean, enabled, fixed by its only constructor.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

public class FlagEvent extends BaseEvent {

    public boolean enabled;

    public FlagEvent(boolean enabled){
        this.enabled = enabled;
    }

}
