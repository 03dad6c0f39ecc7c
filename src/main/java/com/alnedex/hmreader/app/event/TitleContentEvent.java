/*
 * Event with public title and content strings, both null until assigned.
 */
package com.alnedex.hmreader.app.event;

import com.iflytek.lab.eventbus.BaseEvent;

public class TitleContentEvent extends BaseEvent {

    public String title;
    public String content;

}
