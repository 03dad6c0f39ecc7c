/*
 * Implements the page-flip contract with minimal behaviour: it keeps the listener and theme handed
 * to it, while every touch, surface and release callback returns without acting. All boolean
 * queries answer false, so callers see it as never initialised, never animating and never
 * consuming a finger move or lift, and getPageFlipState returns null instead of a state.
 */
package com.iflytek.lab.widget.flipview.pageflip;

import com.iflytek.lab.util.opengl.OpenGLException;
import com.iflytek.lab.widget.bookview.IBookViewTheme;
import com.iflytek.lab.widget.flipview.IOnPageFlipListener;
import com.iflytek.lab.widget.flipview.IPageFlip;
import com.iflytek.lab.widget.flipview.PageFlipState;
import com.iflytek.lab.widget.flipview.PageRender;

public class CoverPageFlip implements IPageFlip {
    private IOnPageFlipListener mListener;
    private IBookViewTheme theme;

    @Override
    public void setListener(IOnPageFlipListener listener) {
        mListener = listener;
    }

    @Override
    public void setPageRender(PageRender render) {

    }

    @Override
    public void setBookViewTheme(IBookViewTheme theme) {
        this.theme = theme;
    }

    @Override
    public void onFingerDown(float x, float y, boolean isEmulate) throws OpenGLException {

    }

    @Override
    public boolean onFingerMove(float x, float y, boolean isEmulate) throws OpenGLException {
        return false;
    }

    @Override
    public boolean onFingerUp(float x, float y, boolean isEmulate) throws OpenGLException {
        return false;
    }

    @Override
    public boolean canAnimate(float x, float y) {
        return false;
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public boolean isInited() {
        return false;
    }

    @Override
    public boolean animating() {
        return false;
    }

    @Override
    public void onSurfaceCreated() throws OpenGLException {

    }

    @Override
    public void onSurfaceChanged(int width, int height) throws OpenGLException {

    }

    @Override
    public PageFlipState getPageFlipState() {
        // Callers that read the flip state from this class must handle null, since no
        // PageFlipState is ever produced here.
        return null;
    }

    @Override
    public void release() {

    }
}
