/*
 * Base for stream sources that open a URL and push events to up to three listeners: raw data,
 * lifecycle events (opened, closed, end, error, total length) and content format. Subclasses
 * implement open and close and call the notify methods from their own threads. Each notify copies
 * its listener into a local variable before the null check, so a listener cleared in between is
 * not dereferenced. The format is delivered at most once per instance.
 */
package com.iflytek.streamplayer.player.streamplayer;

import android.util.Log;

import java.io.IOException;

public abstract class BaseDataSource {

	private OnDataSourceEventListener mEventListener;
	private OnAudioFormatListener mFormatListener;
	private OnStreamDataListener onDataListener;

	/**
	 * Set after the first delivered format and never reset, so later format reports from the same
	 * source, such as one made on a retry, are dropped.
	 */
	private boolean mIsNotifiedFormat = false;

	public void setOnDataSourceEventListener(OnDataSourceEventListener listener) {
		mEventListener = listener;
	}

	public void setOnAudioFormatListener(OnAudioFormatListener listener) {
		mFormatListener = listener;
	}

	public void setOnStreamDataListener(OnStreamDataListener listener) {
		onDataListener = listener;
	}

	public abstract void open(String url, int bufferSize, boolean isUseFragementDownload) throws IOException ;
	public abstract void close() throws IOException ;

	//----------------------------------------------------------------

	public void notifyStreamData(byte[] data, int size) {
		OnStreamDataListener listener = onDataListener;

		if (listener != null) {
			listener.onStreamData(data, size);
		}
	}

	public void notifyDataSourceOpend() {
		OnDataSourceEventListener listener = mEventListener;

		if (null != listener) {
			listener.onDataSourceOpened();
		}
	}

	public void notifyDataSourceClosed() {
		OnDataSourceEventListener listener = mEventListener;

		if (null != listener) {
			listener.onDataSourceClosed();
		}
	}

	public void notifyDataSourceEnd() {
		Log.d("ehwu2", "notifyDataSourceEnd");
		OnDataSourceEventListener listener = mEventListener;

		if (null != listener) {
			Log.d("ehwu2", "notifyDataSourceEnd: null != mEventListener");
			listener.onDataSourceEnd();
		}
	}

	public void notifyDataSourceError(int error) {
		OnDataSourceEventListener listener = mEventListener;

		if (null != listener) {
			listener.onDataSourceError(error);
		}
	}

	public void notifyDataSourceLength(long length) {
		OnDataSourceEventListener listener = mEventListener;

		if (null != listener) {
			listener.onDataSourceLength(length);
		}
	}

	public void notifyFormat(String format) {
		
		OnAudioFormatListener listener = mFormatListener;
		
		// When no format listener is registered, the flag stays false, so a format sent after a
		// listener is set can still be delivered once.
		if (!mIsNotifiedFormat && listener != null) {
			listener.onAudioFormat(format);
			
			mIsNotifiedFormat = true;
		}
	}

	//----------------------------------------------------------------

	public static interface OnStreamDataListener {
		void onStreamData(byte[] data, int length);
	}

	//-----------------------------------------------------------

	public interface OnDataSourceEventListener {
		/**
		 * 开始加载数据
		 */
		void onDataSourceOpened();

		/**
		 * 数据源已关闭
		 */
		void onDataSourceClosed();

		void onDataSourceEnd();

		/**
		 * 加载数据出错
		 */
		void onDataSourceError(int error);

		/**
		 * 数据总长度
		 */
		void onDataSourceLength(long length);
	}
}
