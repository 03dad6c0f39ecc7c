/*
 * Field-less event; receiving it is the entire signal.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

public class RestartEvent extends BaseEvent {
}
