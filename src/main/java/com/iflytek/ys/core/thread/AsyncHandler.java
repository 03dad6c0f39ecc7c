/*
 * Runs a subclass's execute on a background looper thread and relays results to the main thread.
 * Each constructor asks ThreadPool for the looper thread cached under the ThreadInfo id, so
 * handlers built with the same live id share one thread and one queue. Messages sent to this
 * handler reach execute there; a subclass passes results to onBack, which forwards them through an
 * InternalHandler bound to the main looper to whichever ICallbackMessage registCallback last set.
 */
package com.iflytek.ys.core.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.lang.ref.WeakReference;

/**
 * 异步线程的处理器。回调消息在UI线程中处理
 * 	<BR>用法一：直接重写{@link #execute(Message)}处理子线程中的消息事件
 *  <BR>用法二：{@link #registCallback(ICallbackMessage)} 注册回调，需要重写{@link #release()}释放 
 *
 */
public abstract class AsyncHandler extends Handler {

	/**
	 * Main-thread relay; stays null until registCallback is called, and while it is null onBack
	 * drops every message.
	 */
	private Handler mHandler;
	private ICallbackMessage mCallback;

	/**
	 * 使用默认优先级 {@link Process#THREAD_PRIORITY_BACKGROUND} 实例化异步线程的处理器
	 * 
	 * @param threadInfo
	 */
	public AsyncHandler(ThreadInfo threadInfo) {
		super(AsyncExecutor
				.createLoopThread(threadInfo.getThreadId(),
						threadInfo.getThreadName(), Process.THREAD_PRIORITY_BACKGROUND).getLooper());
	}

	/**
	 * 使用指定的优先级实例化的异步线程处理器
	 * 
	 * @param threadInfo
	 * @param threadPriority
	 */
	public AsyncHandler(ThreadInfo threadInfo, int threadPriority) {
		super(AsyncExecutor
				.createLoopThread(threadInfo.getThreadId(),
						threadInfo.getThreadName(), threadPriority).getLooper());
	}
	
	/**
	 * 注册回调（如果不注册，则只能继承{@link #execute(Message)},在内部回调）。
	 * 
	 * @param callback
	 */
	public void registCallback(ICallbackMessage callback) {
		// A relay is rebuilt only for a different callback object, so registering the same
		// callback again keeps the existing InternalHandler.
		if (mHandler == null || callback != mCallback) {
			mHandler = new InternalHandler(callback);
		}
		mCallback = callback;
	}

	/**
	 * 释放当前处理器， 注册Handler这里必须重写。
	 */
	public void release() {
	}

	/**
	 * 回调函数，将消息发送到UI线程的处理器
	 * 
	 * @param msg
	 */
	protected void onBack(Message msg) {
		if (mHandler != null && mCallback != null) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 将{@link Handler#handleMessage(Message)}交给
	 * {@link #execute(Message)}在子线程中处理消息事件。
	 * 
	 * @param msg
	 */
	@Override
	public void handleMessage(Message msg) {
		execute(msg);
	}

	/**
	 * 在该方法中执行所有的任务 需要重写此方法
	 * 
	 * @param message
	 */
	protected abstract void execute(Message message);

	/**
	 * 内部处理机制，转发给回调
	 */
	private static final class InternalHandler extends Handler {
		/**
		 * Held weakly so this relay never keeps the callback alive; once the callback is
		 * collected, relayed messages are ignored.
		 */
		private WeakReference<ICallbackMessage> mCallbackReference;

		public InternalHandler(ICallbackMessage callback) {
			super(Looper.getMainLooper());
			mCallbackReference = new WeakReference<ICallbackMessage>(callback);
		}
		@Override
		public void handleMessage(Message msg) {
			ICallbackMessage handler = mCallbackReference.get();
			if (handler != null) {
				handler.onMessage(msg);
			}
		}
	}
}
