package com.iflytek.ys.core.thread;

import android.os.Message;

/**
 * 回调接口
 * 
 * 
 */
public interface ICallbackMessage {
	/**
	 * 回调逻辑在UI线程执行，不要做耗时操作，耗时操作需要丢到线程池里执行
	 * 
	 * @param msg
	 */
	void onMessage(Message msg);
}
