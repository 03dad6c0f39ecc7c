/*
 * Base class the application extends to hear that download tasks were added, removed, changed
 * status or progressed. The download side calls the OnDownloadTaskListener from getTaskListener,
 * which is a TaskCallbackRelay. The relay turns each call into a message on CallbackHandler. That
 * handler runs on the main looper and dispatches to the matching abstract method, so subclass
 * callbacks run on the main thread.
 */
package com.iflytek.drip.filetransfersdk.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.drip.filetransfersdk.download.interfaces.OnDownloadTaskListener;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.lang.ref.WeakReference;

/**
 * 下载任务变化的观察类，提供给应用层使用
 */
public abstract class DownloadTaskObserver {
	
	static final int MSG_ADDED = 1;// 新增
	static final int MSG_REMOVED = 2;// 移除
	static final int MSG_STATUS_CHANGED = 3;// 任务状态变化
	static final int MSG_PROGRESS = 4;// 下载的进度变化
	
	/**
	 * The field initializer runs before the constructor sets callbackHandler. The relay reads
	 * callbackHandler only when a callback arrives, so no callback may be delivered before
	 * construction ends.
	 */
	private OnDownloadTaskListener taskListener = new TaskCallbackRelay(this);
	
	CallbackHandler callbackHandler;
	
	public abstract void onAdded(DownloadObserverInfo info);
	public abstract void onProgress(DownloadObserverInfo info);
	public abstract void onRemoved(DownloadObserverInfo info);
	public abstract void onStatusChanged(DownloadObserverInfo info);
	
	public DownloadTaskObserver() {
		
		callbackHandler = new CallbackHandler(this);
	}
	
	OnDownloadTaskListener getTaskListener() {
		
		return taskListener;
	}
	
	static class CallbackHandler extends Handler {
		
		/**
		 * The reference is weak so that pending messages do not keep a discarded observer alive;
		 * once the observer is collected, its messages are dropped.
		 */
		private WeakReference<DownloadTaskObserver> owner;
		
		public CallbackHandler(DownloadTaskObserver _owner) {
			
			super(Looper.getMainLooper());
			
			owner = new WeakReference<DownloadTaskObserver>(_owner);
		}
		
		public void handleMessage(Message msg) {
			
			if(owner.get() != null) {
				
				DownloadTaskObserver _owner = owner.get();
				int id = msg.what;
				DownloadObserverInfo info = (DownloadObserverInfo) msg.obj;
				
				switch(id) {
				case MSG_ADDED:
					_owner.onAdded(info);
					if (Logging.isDebugLogging()) {
						Logging.d("APP",
								"DownloadTaskCallBack callBack.onAdded"
										+ info.getType());
					}
					break;
				case MSG_REMOVED:
					_owner.onRemoved(info);
					break;
				case MSG_STATUS_CHANGED:
					_owner.onStatusChanged(info);
					if (Logging.isDebugLogging()) {
						Logging.d("APP",
								"DownloadTaskCallBack callBack.onStatusChanged"
										+ info.getType());
					}
					break;
				case MSG_PROGRESS:
					_owner.onProgress(info);
					break;
				}

			}
		}
		
	}
}
