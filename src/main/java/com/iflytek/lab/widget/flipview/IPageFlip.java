/*
 * Lists the operations GLBookView calls on a page-flip engine: surface callbacks, then finger
 * down, move and up for each gesture, animation and state queries, and release on detach.
 * GLBookView passes the inverse of its own first flag to the finger methods and uses
 * onFingerMove's result but ignores onFingerUp's.
 */
package com.iflytek.lab.widget.flipview;

import com.iflytek.lab.util.opengl.OpenGLException;
import com.iflytek.lab.widget.bookview.IBookViewTheme;

public interface IPageFlip {
    void onSurfaceChanged(int width, int height) throws OpenGLException;

    void onSurfaceCreated() throws OpenGLException;

    boolean onFingerMove(float x, float y, boolean first) throws OpenGLException;

    boolean onFingerUp(float x, float y, boolean first) throws OpenGLException;

    void onFingerDown(float x, float y, boolean first) throws OpenGLException;

    boolean animating();

    boolean isAnimating();

    boolean canAnimate(float x, float y);

    void setListener(IOnPageFlipListener listener);

    PageFlipState getPageFlipState();

    void release();

    void setPageRender(PageRender render);

    boolean isInited();

    void setBookViewTheme(IBookViewTheme theme);
}
