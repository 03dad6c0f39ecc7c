/*
 * Event wrapping one string payload, kept in a private field set at construction.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

public class PayloadEvent extends BaseEvent {

    private String payload;

    public PayloadEvent(String payload) {
        this.payload = payload;
    }
}
