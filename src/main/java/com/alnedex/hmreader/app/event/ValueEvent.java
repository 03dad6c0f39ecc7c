/*
 * Event holding one int value, set at construction and read through getValue.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

/**
 * @category 整型Value事件
 */

public class ValueEvent extends BaseEvent {

    private int value;

    public ValueEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
