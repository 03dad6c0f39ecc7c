/*
 * An event type on the bus base class that carries no data of its own.
 */
package com.alnedex.hmreader.app.biz.nightmode.a;

import com.iflytek.lab.eventbus.BaseEvent;

public class NightModeEvent extends BaseEvent {
}
