/*
 * Chains touch handlers, offering each event to them in insertion order until one consumes it.
 */
package com.iflytek.lab.widget.bookview;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class CompositeBookViewEvent implements BookViewEventNode {

    private List<BookViewEventNode> nodes = new ArrayList<>();

    /**
     * A null array and null entries are skipped, so handleEvent never meets a null node.
     */
    public CompositeBookViewEvent(BookViewEventNode... nodes) {
        if (nodes != null && nodes.length > 0) {
            for (BookViewEventNode node : nodes) {
                if (node != null) {
                    this.nodes.add(node);
                }
            }
        }
    }

    public void addEvent(BookViewEventNode node) {
        if (node != null) {
            nodes.add(node);
        }
    }

    @Override
    public boolean handleEvent(MotionEvent event, MotionEvent downEvent) {
        // Stops at the first handler that returns true, so later handlers never see that event; an
        // empty chain returns false.
        for (BookViewEventNode eventNode : nodes) {
            if (eventNode.handleEvent(event, downEvent)) {
                return true;
            }
        }
        return false;
    }
}
