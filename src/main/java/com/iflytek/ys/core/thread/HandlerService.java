/*
 * Serializes all of a service's start requests onto one private worker thread. onCreate starts the
 * thread and queues an init message first, each onStartCommand queues its Intent with the flags
 * and startId, and onDestroy queues a destroy message. One Handler consumes them in arrival order,
 * so doInit runs before any doWork and doDestroy runs after the work already queued.
 */
package com.iflytek.ys.core.thread;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

/**
 * 使用Handler来处理的Service，所有任务都是单线程串行化执行的。<BR>
 * 注意：
 * <ul>
 * <li>需要在AndroidManifest.xml中注册。</li>
 * <li>{@link #onCreate()}中创建任务线程，{@link #onStartCommand(Intent, int, int)}将任务发送到该线程执行。</li>
 * <li>{@link #onDestroy()}时在任务线程中执行{@link #doDestroy()}，随后退出任务线程。</li>
 * </ul>
 * 
 * 
 */
public abstract class HandlerService extends Service implements Handler.Callback {

	private static final String TAG = "HandlerService";
	private static final int MSG_INIT = 0;
	private static final int MSG_WORK = 1;
	private static final int MSG_DESTROY = 2;

	private Handler mHandler;

	private HandlerThread mHandlerThread;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper(), this);

		// 初始化
		mHandler.sendEmptyMessage(MSG_INIT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = mHandler.obtainMessage(MSG_WORK);
		msg.arg1 = flags;
		msg.arg2 = startId;
		msg.obj = intent;
		mHandler.sendMessage(msg);
		// START_NOT_STICKY: if the process is killed, the system does not restart the service
		// unless new start requests arrive.
		return Service.START_NOT_STICKY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.sendEmptyMessage(MSG_DESTROY);
	}

	/*
	 * (非 Javadoc)
	 * @param msg
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_INIT:
			// 初始化
			doInit();
			break;
		// A null or non-Intent obj fails the instanceof check, so that request is skipped without
		// calling doWork.
		case MSG_WORK:
			// 实际工作
			if (msg.obj instanceof Intent) {
				doWork((Intent)msg.obj);
			}
			break;
		case MSG_DESTROY:
			// 结束服务
			doDestroy();
			// Quitting after doDestroy ends the worker thread; any messages queued behind the
			// destroy message are discarded.
			mHandlerThread.quit();
			break;
		}
		return true;
	}

	/**
	 * 初始化
	 */
	protected abstract void doInit();
	
	/**
	 * 执行工作
	 * 
	 * @param intent
	 */
	protected abstract void doWork(Intent intent);
	
	/**
	 * 销毁
	 */
	protected abstract void doDestroy();
	
	protected Handler getHandler() {
		return mHandler;
	}
}
