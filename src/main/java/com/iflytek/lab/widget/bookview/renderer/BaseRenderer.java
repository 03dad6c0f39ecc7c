/*
 * Shared base for page renderers that stores one page-data-changed listener and an in-use flag.
 * Subclasses call notifyPageDataChanged to hand themselves to that listener, and the call does
 * nothing while no listener is set.
 */
package com.iflytek.lab.widget.bookview.renderer;

import com.iflytek.lab.widget.bookview.PageRenderer;

public abstract class BaseRenderer implements PageRenderer {
    protected boolean isUsing = false;
    protected IOnPageDataChangedListener listener;

    @Override
    public void setOnPageDataChangedListener(IOnPageDataChangedListener listener) {
        this.listener = listener;
    }

    protected void notifyPageDataChanged() {
        if (listener != null) {
            listener.notifyPageDataChanged(this);
        }
    }

    @Override
    public void setUsing(boolean isUsing) {
        this.isUsing = isUsing;
    }

    @Override
    public boolean isUsing() {
        return isUsing;
    }
}
