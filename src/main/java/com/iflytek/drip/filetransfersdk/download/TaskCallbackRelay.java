/*
 * Bridges OnDownloadTaskListener to DownloadTaskObserver. Each callback wraps its info in a
 * message whose what code names the event and sends it to the owner's CallbackHandler. The
 * observer's abstract methods therefore run later on the main thread, in the order the messages
 * were sent.
 */
package com.iflytek.drip.filetransfersdk.download;

import com.iflytek.drip.filetransfersdk.download.interfaces.OnDownloadTaskListener;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

/**
 * Turns listener calls from any thread into handler messages.
 */
class TaskCallbackRelay implements OnDownloadTaskListener {
	
	/**
	 * Read on every callback, so the owner's callbackHandler must already be set when any listener
	 * method is called.
	 */
	final DownloadTaskObserver owner;
	
	TaskCallbackRelay(DownloadTaskObserver _owner) {
		
		owner = _owner;
	}
	
	@Override
	public void onStatusChanged(DownloadObserverInfo info) {
		if (Logging.isDebugLogging()) {
			Logging.d("APP",
					"DownloadTaskCallBack onStatusChanged"
							+ info.getType());
		}
		owner.callbackHandler.sendMessage(
				owner.callbackHandler.obtainMessage(DownloadTaskObserver.MSG_STATUS_CHANGED, info));
	}
	
	@Override
	public void onRemoved(DownloadObserverInfo info) {
		owner.callbackHandler.sendMessage(
				owner.callbackHandler.obtainMessage(DownloadTaskObserver.MSG_REMOVED, info));
	}
	
	@Override
	public void onProgress(DownloadObserverInfo info) {
		owner.callbackHandler.sendMessage(
				owner.callbackHandler.obtainMessage(DownloadTaskObserver.MSG_PROGRESS, info));
	}
	
	@Override
	public void onAdded(DownloadObserverInfo info) {
		if (Logging.isDebugLogging()) {
			Logging.d("APP",
					"DownloadTaskCallBack onAdded"
							+ info.getType());
		}
		owner.callbackHandler.sendMessage(
				owner.callbackHandler.obtainMessage(DownloadTaskObserver.MSG_ADDED, info));
	}
	
}
