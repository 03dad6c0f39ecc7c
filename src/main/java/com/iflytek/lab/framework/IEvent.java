/*
 * Event passed to lifecycle listeners: an integer ID plus an untyped payload.
 */
package com.iflytek.lab.framework;

public interface IEvent {

    /**
     * 事件ID
     */
    public int getEventID();

    /**
     * 事件数据
     */
    public Object getEventData();
}
