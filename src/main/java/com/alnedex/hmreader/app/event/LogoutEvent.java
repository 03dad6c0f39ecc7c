/*
 * Event with no fields; its type alone is the signal.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

public class LogoutEvent extends BaseEvent {
}
