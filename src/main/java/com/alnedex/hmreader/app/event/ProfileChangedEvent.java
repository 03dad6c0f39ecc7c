/*
 * Field-less event whose type is its whole message.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

public class ProfileChangedEvent extends BaseEvent {
}
