/*
 * Turns touches into page flips and draws them with OpenGL ES 2, acting as its own renderer on
 * demand. Touch methods run on the UI thread and GL callbacks on the render thread, with mDrawLock
 * serializing their access to the page render. The flip and render objects share one Handler, and
 * their messages come back here. Frame-end messages chain into a second message that requests a
 * frame, tap points go through the custom handler chain, and force-move and state messages go to
 * listeners. Detaching releases both objects; attaching again rebuilds them with the stored theme
 * and model.
 */
package com.iflytek.lab.widget.flipview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.opengl.OpenGLException;
import com.iflytek.lab.widget.bookview.BookView;
import com.iflytek.lab.widget.bookview.BookViewModel;
import com.iflytek.lab.widget.bookview.IBookViewTheme;
import com.iflytek.lab.widget.flipview.pageflip.EmulatePageFlip;
import com.iflytek.lab.widget.flipview.pageflip.SinglePageRender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLBookView extends GLSurfaceView implements GLSurfaceView.Renderer {

	private static final String TAG = "GLBookView";
	/**
	 * Minimum gap in milliseconds between the last accepted finger-up and a new press that will be
	 * accepted.
	 */
	private static final long DOWN_DURATION = 400;
	private int width;
	private int height;
	private Handler mHandler;
	private List<CustomEventHandler> mEventHandlers = new ArrayList<CustomEventHandler>();
	/**
	 * True only while the current press was accepted by onFingerDown; move and up do nothing when
	 * it is false.
	 */
	private boolean isTouchDownEvent;
	private IPageFlip mPageFlip;
	private PageRender mPageRender;
	/**
	 * Set on the UI thread by refreshView and read and cleared on the render thread by
	 * onDrawFrame, hence volatile; asks the render to rebuild its textures on the next frame.
	 */
	private volatile boolean recycleTextures = false;
	private BookViewModel dataModel;
	private IBookViewTheme bookViewTheme;
	private ReentrantLock mDrawLock;
	private BookView.IOnPopupMenuListener menuListener;
	private BookView.IOnForceMoveListener forceMoveListener;
	private BookView.IOnPageFlipStateChangedListener flipStateChangedListener;
	private long lastUpTime = 0;

	public GLBookView(Context context) {
		super(context);
		init(context);
	}

	public GLBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The handler must exist first because both the flip and the render are constructed with
		// it, and the render needs the flip as an EmulatePageFlip.
		newHandler();
		mEventHandlers.add(new PopupMenuEventHandler());
		mPageFlip = new EmulatePageFlip(context, mHandler);
		// GLSurfaceView requires the client version and config chooser to be set before
		// setRenderer.
		setEGLContextClientVersion(2);
		mDrawLock = new ReentrantLock();
		mPageRender = new SinglePageRender(context, (EmulatePageFlip)mPageFlip,mHandler);
		mPageFlip.setPageRender(mPageRender);

		// 为了使背景透明
		setEGLConfigChooser(8,8,8,8,16,0);
getHolder().setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);

		setZOrderMediaOverlay(true);
		setRenderer(this);

		// Render the view only when there is a change in the drawing data
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// Actions not listed, such as secondary pointers going down or up, are ignored, but the
		// event is still consumed.
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				onFingerDown(x, y, true);
				break;
			case MotionEvent.ACTION_MOVE:
				onFingerMove(x, y, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onFingerUp(x, y, true);
				break;
		}
		return true;
	}

	/**
	 * Holds the view weakly, so queued messages do not keep it alive; messages that arrive after
	 * it is collected are dropped.
	 */
	private static class RequestRenderHandler extends Handler {

		private WeakReference<GLBookView> ref;

		public RequestRenderHandler(GLBookView view) {
			ref = new WeakReference<GLBookView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			GLBookView view = ref.get();
			if (view == null) {
				return;
			}
			int what = msg.what;
			switch (what) {
				case PageRender.MSG_ENDED_DRAWING_FRAME: // draw asynchronously
					int type = msg.arg1;
					// If the render reports that drawing has finished, MSG_ENDED_DRAWING_FRAME2 is
					// posted to request a frame.
					view.drawingFrameAsync(type);
					break;
				case PageRender.MSG_ENDED_DRAWING_FRAME2: // draw
					view.drawingFrame();
					break;
				case PageRender.MSG_REFRESH_VIEW: // refresh
					view.refreshView();
					break;
				case PageRender.MSG_HANDLE_CUSTOM_EVENT: // custom event
					PointF point = (PointF) msg.obj;
					view.handleCustomEvent(point);
					break;
				case PageRender.MSG_FORCE_FLIP_PREV: // force move backward
					view.handleForceMove(false);
					break;
				case PageRender.MSG_FORCE_FLIP_NEXT: // force move forward
					view.handleForceMove(true);
					break;
				case PageRender.MSG_FLIP_STATE_CHANGED: // flip state changed
					view.onFlipStateChanged(msg.arg1);
					break;
			}
		}
	}

	/**
	 * Real touches pass first=true and the flip receives the inverse, so only synthesized flips
	 * reach it with true. With lastUpTime 1000 and a press at 1300, the 300 ms gap is under 400,
	 * so the press and its whole gesture are ignored; lastUpTime starts at 0, so the first press
	 * passes.
	 */
	public void onFingerDown(float x, float y, boolean first) {
		final long lastTime=lastUpTime;
		long currentTime = System.currentTimeMillis();
		// Ignore a touch that follows the previous release too quickly
		if (mPageFlip.isInited() && dataModel != null && dataModel.isDataReady()&&(currentTime-lastTime)>=DOWN_DURATION) {
			isTouchDownEvent = true;
			mPageFlip.onFingerDown(x, y, !first);
		} else {
			isTouchDownEvent = false;
		}
	}

	public void onFingerMove(float x, float y, boolean first) {
		// Moves during an animation are ignored. If the flip says it can animate at this point,
		// the gesture is ended early through onFingerUp.
		if (isTouchDownEvent && !mPageFlip.isAnimating()) {
			if (mPageFlip.canAnimate(x, y)) {
				onFingerUp(x, y, first);
			} else if (mPageFlip.onFingerMove(x, y, !first)) {
				try {
					// The lock keeps onDrawFrame from using the render while it updates the finger
					// position.
					mDrawLock.lock();
					if (mPageRender != null && mPageRender.onFingerMove(x, y)) {
						requestRender();
					}
				} finally {
					mDrawLock.unlock();
				}
			}
		}
	}

	/**
	 * lastUpTime is stamped in finally for every accepted press, even if the flip was animating or
	 * threw, so the 400 ms window counts from accepted gestures only.
	 */
	public void onFingerUp(float x, float y, boolean first) {
		if (isTouchDownEvent) {
			try {
				if (!mPageFlip.isAnimating()) {
					mPageFlip.onFingerUp(x, y, !first);
					try {
						mDrawLock.lock();
						if (mPageRender != null && mPageRender.onFingerUp(x, y)) {
							requestRender();
						}
					} finally {
						mDrawLock.unlock();
					}
				}

			} finally {
			    lastUpTime=System.currentTimeMillis();
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		try {

			Logging.d("glrender","onSurfaceChanged");
			this.width = w;
			this.height = h;
			mPageFlip.onSurfaceChanged(width, height);
			mPageRender.onSurfaceChanged(width, height);
		} catch (OpenGLException e) {
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			mDrawLock.lock();
			if (mPageRender != null) {
				mPageRender.onDrawFrame(recycleTextures);
				recycleTextures = false;
			}
		} catch (OpenGLException e) {
			Logging.printStackTrace(e);
		} finally {
			mDrawLock.unlock();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			Logging.d("glrender","onSurfaceCreated");
			mPageFlip.onSurfaceCreated();
		} catch (OpenGLException e) {
			Logging.printStackTrace(e);
		}
	}

	/**
	 * The model is kept so onAttachedToWindow can hand it to a rebuilt render, and onFingerDown
	 * accepts presses only once it reports data ready.
	 */
	public void setDataModel(BookViewModel dataModel) {
		this.dataModel = dataModel;
		if (mPageRender != null) {
			mPageRender.setDataModel(dataModel);
		}
		refreshView();
	}

	private void newHandler() {
		mHandler = new RequestRenderHandler(this);
	}

	public void refreshView() {
		try {
			mDrawLock.lock();
			recycleTextures = true;
			requestRender();
		} finally {
			mDrawLock.unlock();
		}

	}
/**
 * onEndedDrawing decides whether another frame is needed; the request is posted as a separate
 * message, so it runs on a later pass of the handler after this lock is released.
 */
private void drawingFrameAsync(int type)
{
	try {
		mDrawLock.lock();
		if (mPageRender != null) {
			if(mPageRender.onEndedDrawing(type)) {
				mHandler.sendEmptyMessage(PageRender.MSG_ENDED_DRAWING_FRAME2);
			}
		}
	} finally {
		mDrawLock.unlock();
	}
}
	private void drawingFrame() {
		try {
			mDrawLock.lock();
			requestRender();
		} finally {
			mDrawLock.unlock();
		}
	}

	public void addEventHandler(CustomEventHandler handler) {
		mEventHandlers.add(handler);
	}

	public void removeEventHandler(CustomEventHandler handler) {
		mEventHandlers.remove(handler);
	}

	/**
	 * The popup handler is put back after clearing, so it always heads the chain. No caller holds
	 * that instance, so removeEventHandler cannot take it out.
	 */
	public void clearEventHandlers() {
		mEventHandlers.clear();
		mEventHandlers.add(new PopupMenuEventHandler());
	}

	/**
	 * Handlers run in insertion order, and the first one to return true stops the rest from seeing
	 * the point.
	 */
	private void handleCustomEvent(PointF point) {
		for (CustomEventHandler handler : mEventHandlers) {
			if (handler.handleEvent(point, width, height)) {
				break;
			}
		}
	}

	/**
	 * Synthesizes a tap 2 px inside the right edge at mid-height, for example (1078, 960) on a
	 * 1080x1920 view. It passes first=false and is subject to the same data-ready and 400 ms
	 * checks as a real touch.
	 */
	public void flipToNextPage() {
		float x = width - 2;
		float y = height / 2;
		onFingerDown(x, y, false);
		onFingerUp(x, y, false);
	}

	/**
	 * Mirror of flipToNextPage, 2 px inside the left edge.
	 */
	public void flipToPrevPage() {
		float y = height / 2;
		onFingerDown(2, y, false);
		onFingerUp(2, y, false);
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void handleForceMove(boolean isNext) {
		if (forceMoveListener != null) {
			// 1: next, 2: previous
			int direction = isNext ? 1 : 2;
			forceMoveListener.onForceMove(direction);
		}
	}

	/**
	 * Restore states report the direction of the flip being undone, so RESTORE_WITH_FORWARD also
	 * gives 1.
	 */
	public int getMoveDirection() {
		PageFlipState currentState = mPageFlip.getPageFlipState();

		// 0: none, 1: next, 2: previous
		int direction = 0;
		if (PageFlipState.isIn(currentState, PageFlipState.FORWARD_FLIP, PageFlipState.RESTORE_WITH_FORWARD)) {
			direction = 1;
		} else if (PageFlipState.isIn(currentState, PageFlipState.BACKWARD_FLIP, PageFlipState.RESTORE_WITH_BACKWARD)) {
			direction = 2;
		}
		return direction;
	}

	public int getFlipState() {
		return PageFlipState.convertToBookViewFlipState(mPageFlip.getPageFlipState());
	}

	public int getContentCanvasHeight() {
		return mPageRender.getCanvasHeight();
	}

	public void setBookViewTheme(IBookViewTheme theme) {
		// Null and the same instance are ignored; the check is by identity, so an equal but
		// distinct theme is still applied and forces a refresh.
		if (theme != null && bookViewTheme != theme) {
			bookViewTheme = theme;
			if (mPageFlip != null) {
				mPageFlip.setBookViewTheme(theme);
			}
			if (mPageRender != null) {
				mPageRender.setTheme(theme);
			}
			refreshView();
		}
	}

	public IBookViewTheme getBookViewTheme() {
		return bookViewTheme;
	}

	@Override
	protected void onAttachedToWindow() {
		if (mPageFlip == null) {
			mPageFlip = new EmulatePageFlip(getContext(), mHandler);
			mPageRender = new SinglePageRender(getContext(), (EmulatePageFlip)mPageFlip,mHandler);
			mPageFlip.setPageRender(mPageRender);
			if (bookViewTheme != null) {
				mPageFlip.setBookViewTheme(bookViewTheme);
				mPageRender.setTheme(bookViewTheme);
			}
			if (dataModel != null) {
				mPageRender.setDataModel(dataModel);
			}
		}
		super.onAttachedToWindow();
	}

	/**
	 * After detaching, mPageRender and mPageFlip are null until the view is attached again;
	 * callers such as onFingerDown or getContentCanvasHeight that use them without a null check
	 * will fail in between.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mPageRender != null) {
			mPageRender.release();
			mPageRender = null;
		}
		if (mPageFlip != null) {
			mPageFlip.release();
			mPageFlip = null;
		}
	}

	public void setOnPopupMenuListener(BookView.IOnPopupMenuListener listener) {
		this.menuListener = listener;
	}

	public void setForceMoveListener(BookView.IOnForceMoveListener listener) {
		this.forceMoveListener = listener;
	}

	public void setFlipStateChangedListener(BookView.IOnPageFlipStateChangedListener listener) {
		this.flipStateChangedListener = listener;
	}

	/**
	 * The second listener argument is always false from this view.
	 */
	public void onFlipStateChanged(int state) {
		if (flipStateChangedListener != null) {
			flipStateChangedListener.onPageFlipStateChanged(state, false);
		}
	}

	public interface CustomEventHandler {
		boolean handleEvent(PointF point, int viewWidth, int viewHeight);
	}

	private class PopupMenuEventHandler implements CustomEventHandler {

		@Override
		public boolean handleEvent(PointF point, int viewWidth, int viewHeight) {
			// Integer division: a 1080-wide view gives a middle third of 360 to 720 inclusive.
			float measureLeft = viewWidth / 3;
			float measureRight = viewWidth * 2 / 3;
			float x = point.x;
			boolean handled = false;
			if (x >= measureLeft && x <= measureRight) {
				if (menuListener != null) {
					menuListener.onPopupBookViewMenu();
				}
				// The tap is claimed even with no listener set, so later handlers never see
				// middle-third taps.
				handled = true;
			}
			return handled;
		}
	}
}
