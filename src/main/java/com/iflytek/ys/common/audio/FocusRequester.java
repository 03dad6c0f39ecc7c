/*
 * Contract for objects that request audio focus and receive focus changes.
 */
package com.iflytek.ys.common.audio;

/**
 * 音频焦点请求者
 */

public interface FocusRequester {

	public void requestFocusWithHint(int stream, int focusHint);
	public void onFocusChanged(int focusChange);
	
}
