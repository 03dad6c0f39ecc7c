/*
 * Carries no data; ForegroundTracker posts it as a sticky APP event when the first activity
 * starts.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

public class ExitEvent extends BaseEvent {
}
