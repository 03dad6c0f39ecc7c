/*
 * Base for slots rendered into a container view instead of a popup; closing or unregistering drops
 * the container reference.
 */
package com.alnedex.hmreader.app.biz.oppact;

import android.view.View;
import android.view.ViewGroup;

/**
 * View类型的运营位
 */
public abstract class ViewOppPosition extends OppPosition {

    protected ViewGroup container;
    /**
     * Set by subclasses to the view they inflated and added to the container.
     */
    protected View contentView;

    @Override
    public boolean isPopup() {
        return false;
    }

    /**
     * 运营位被反注册了或者关闭，将引用“置空”
     */
    @Override
    public void onUnregistered() {
        super.onUnregistered();
        container = null;
    }

    @Override
    public void onClosed() {
        super.onClosed();
        container = null;
    }
}
