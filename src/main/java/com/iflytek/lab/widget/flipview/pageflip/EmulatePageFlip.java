package com.iflytek.lab.widget.flipview.pageflip;

import android.content.Context;
import android.os.Handler;

import com.iflytek.lab.util.opengl.OpenGLException;
import com.iflytek.lab.widget.flipview.PageFlipState;
import com.iflytek.lab.widget.flipview.component.Page;

/**
 * Stand-in for the OpenGL page-curl engine of GLBookView, which is not in the tree. It keeps the
 * page at the surface's size and its textures as set, draws nothing and never starts a flip, so
 * its flip state stays null (no flip), as with CoverPageFlip, whose no-op members it keeps.
 */
public class EmulatePageFlip extends CoverPageFlip {
    private final Page mPage = new Page();
    private boolean isInited;
    private boolean isEmulateEvent;

    /**
     * The context and handler are not kept.
     */
    public EmulatePageFlip(Context context, Handler handler) {
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws OpenGLException {
        mPage.setSize(width, height);
        // isInited becomes true on the first surface change and is never reset.
        isInited = true;
    }

    @Override
    public void onFingerDown(float x, float y, boolean isEmulate) throws OpenGLException {
        // Only records whether this finger-down was emulated; no flip is started.
        isEmulateEvent = isEmulate;
    }

    public PageFlipState getFlipState() {
        // Always null, which convertToBookViewFlipState reports as idle.
        return null;
    }

    public boolean isEmulateEvent() {
        return isEmulateEvent;
    }

    /**
     * Every call returns the same Page.
     */
    public Page getFirstPage() {
        return mPage;
    }

    public void deleteUnusedTextures() {
    }

    public void removeAllTextures() {
        // Clears both texture flags of the one page; deleteUnusedTextures leaves them as they are.
        mPage.removeTextures();
    }

    public void drawFlipFrame() {
    }

    public void drawPageFrame() {
    }

    @Override
    public boolean isInited() {
        return isInited;
    }
}
