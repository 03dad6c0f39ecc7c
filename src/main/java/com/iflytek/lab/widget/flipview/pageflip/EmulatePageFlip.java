package com.iflytek.lab.widget.flipview.pageflip;

import android.content.Context;
import android.os.Handler;

import com.iflytek.lab.util.opengl.OpenGLException;
import com.iflytek.lab.widget.bookview.IBookViewTheme;
import com.iflytek.lab.widget.flipview.IOnPageFlipListener;
import com.iflytek.lab.widget.flipview.IPageFlip;
import com.iflytek.lab.widget.flipview.PageFlipState;
import com.iflytek.lab.widget.flipview.PageRender;
import com.iflytek.lab.widget.flipview.component.Page;

/**
 * Stand-in for the OpenGL page-curl engine of GLBookView, which is not in the tree (a renderer: not
 * rebuilt). It keeps the page at the surface's size and its textures as set, draws nothing and
 * never starts a flip, so its flip state stays null (no flip), as with CoverPageFlip.
 */
public class EmulatePageFlip implements IPageFlip {
    private final Page mPage = new Page();
    private boolean isInited;
    private boolean isEmulateEvent;

    public EmulatePageFlip(Context context, Handler handler) {
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws OpenGLException {
        mPage.setSize(width, height);
        isInited = true;
    }

    @Override
    public void onSurfaceCreated() throws OpenGLException {
    }

    @Override
    public void onFingerDown(float x, float y, boolean isEmulate) throws OpenGLException {
        isEmulateEvent = isEmulate;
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
    public boolean animating() {
        return false;
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public boolean canAnimate(float x, float y) {
        return false;
    }

    @Override
    public void setListener(IOnPageFlipListener listener) {
    }

    @Override
    public PageFlipState getPageFlipState() {
        return null;
    }

    public PageFlipState getFlipState() {
        return null;
    }

    public boolean isEmulateEvent() {
        return isEmulateEvent;
    }

    public Page getFirstPage() {
        return mPage;
    }

    public void deleteUnusedTextures() {
    }

    public void removeAllTextures() {
        mPage.removeTextures();
    }

    public void drawFlipFrame() {
    }

    public void drawPageFrame() {
    }

    @Override
    public void release() {
    }

    @Override
    public void setPageRender(PageRender render) {
    }

    @Override
    public boolean isInited() {
        return isInited;
    }

    @Override
    public void setBookViewTheme(IBookViewTheme theme) {
    }
}
