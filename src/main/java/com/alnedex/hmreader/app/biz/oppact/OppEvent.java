/*
 * Bus event that always reports id 0 and null data.
 */
package com.alnedex.hmreader.app.biz.oppact;

import com.iflytek.lab.framework.IEvent;

/**
 * 运营活动事件
 */
public class OppEvent implements IEvent {

    @Override
    public int getEventID() {
        return 0;
    }

    @Override
    public Object getEventData() {
        return null;
    }
}
