/*
 * Turns a tap on an image area into onImageTap. handleEvent needs both the down and up points
 * inside rect and a listener that is a ContentTapListener. In any other case it returns false and
 * leaves the tap unconsumed.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;

public class ImageLinkEventNode implements BookViewEventNode {
    private PageRenderer renderer;
    private RectF rect;
    private PageTapListener listener;
    private Bitmap bitmap;
    private String imageName;

    public ImageLinkEventNode(PageRenderer renderer, RectF rect, PageTapListener listener) {
        this.renderer = renderer;
        this.rect = rect;
        this.listener = listener;
    }

    /**
     * Must run before the tap for a real image to be passed on; until then bitmap and imageName
     * are null, and a later call replaces both.
     */
    public void setImage(Bitmap bitmap, String imageName) {
        this.bitmap = bitmap;
        this.imageName = imageName;
    }

    @Override
    public boolean handleEvent(MotionEvent e1, MotionEvent e2) {
        if (rect != null) {
            if (rect.contains(e1.getX(), e1.getY()) && rect.contains(e2.getX(), e2.getY())) {
                if (listener != null) {
                    if (listener instanceof ContentTapListener) {
                        ((ContentTapListener) listener).onImageTap(renderer, bitmap, imageName, rect);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
