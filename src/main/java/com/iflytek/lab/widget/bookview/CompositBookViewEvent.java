/*
 * Combines event nodes into one: handleEvent offers the down and up events to each node in the
 * order added and stops at the first that reports handled, returning false when none does or the
 * list is empty. Null nodes are dropped both on construction and on addEvent.
 */
package com.iflytek.lab.widget.bookview;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class CompositBookViewEvent implements BookViewEventNode {
    private List<BookViewEventNode> nodes = new ArrayList<>();

    public CompositBookViewEvent(BookViewEventNode... nodes){
        if(nodes != null && nodes.length > 0){
            for(BookViewEventNode eventNode : nodes){
                if(eventNode != null) {
                    this.nodes.add(eventNode);
                }
            }
        }
    }

    public void addEvent(BookViewEventNode node){
        if(node != null)
            nodes.add(node);
    }

    @Override
    public boolean handleEvent(MotionEvent down, MotionEvent up) {
        for(BookViewEventNode eventNode : nodes){
            boolean handled =  eventNode.handleEvent(down, up);
            if(handled)
                return true;
        }
        return false;
    }
}
