/*
 * Event carrying one public text string, set at construction and open to later change.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

/**
 * @category 字符串事件
 */
public class StringEvent extends BaseEvent {

    public String text;

    public StringEvent(String text) {
        this.text = text;
    }
}
