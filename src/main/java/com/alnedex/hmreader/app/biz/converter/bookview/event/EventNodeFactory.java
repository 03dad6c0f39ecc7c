package com.alnedex.hmreader.app.biz.converter.bookview.event;

import com.iflytek.lab.widget.bookview.CompositeBookViewEvent;

/**
 * Event node of a drawn page: the page's tap areas are added to it, and an event goes to the
 * first area that takes it.
 */
public class EventNodeFactory {

    public static CompositeBookViewEvent create() {
        // Each call gives a new, empty node, so pages never share tap areas.
        return new CompositeBookViewEvent();
    }
}
