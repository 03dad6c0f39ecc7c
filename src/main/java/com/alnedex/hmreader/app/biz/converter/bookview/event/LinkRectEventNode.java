/*
 * Hit-tests a tap against link rectangles in list order; the first LinkRect that holds both the
 * down and up points wins, and its mLink goes to onLinkTap.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.view.MotionEvent;

import com.iflytek.epub.bean.LinkRect;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;

import java.util.List;

public class LinkRectEventNode implements BookViewEventNode {

    private List<LinkRect> links;
    private PageTapListener listener;
    private PageRenderer renderer;

    public LinkRectEventNode(List<LinkRect> links, PageRenderer renderer, PageTapListener listener) {
        this.links = links;
        this.renderer = renderer;
        this.listener = listener;
    }

    @Override
    public boolean handleEvent(MotionEvent e1, MotionEvent e2) {
        if (!ListUtils.isEmpty(links)) {
            for (LinkRect rect : links) {
                if (rect.contains(e1.getX(), e1.getY()) && rect.contains(e2.getX(), e2.getY())) {
                    if (listener != null) {
                        if (listener instanceof ContentTapListener) {
                            ((ContentTapListener) listener).onLinkTap(renderer, rect.mLink);
                        }
                    }
                    // The hit is consumed even when the listener is null or not a
                    // ContentTapListener. No callback fires, yet the event stops here, and later
                    // overlapping links never see it.
                    return true;
                }
            }
        }
        return false;
    }
}
