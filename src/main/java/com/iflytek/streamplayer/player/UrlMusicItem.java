/*
 * Item whose audio comes from a URL, with an optional cache file path set by constructor or
 * setter. requestUrl stores the listener and notifyRequestUrlResult reports to it, so subclasses
 * resolve the URL between those two calls.
 */
package com.iflytek.streamplayer.player;

import android.content.Context;

/**
 * 播放地址抽象类
 */
public abstract class UrlMusicItem extends PlayableItem {
	
	private RequestUrlListener mListener;
	private String mCacheFile;
	
	
	public UrlMusicItem() {
		
	}
	
	public UrlMusicItem(String cacheFile) {
		this.mCacheFile = cacheFile;
	}
	
	@Override
	public void setCacheFile(String path) {
		this.mCacheFile = path;
	}
	
	@Override
	public String getCacheFile() {
		return mCacheFile;
	}

    public int getFormat() {
        return 0;
    }

    /**
     * 播放地址
     * @return 地址
     */
	public String getUrl() {
		return null;
	}
	
	/**
	 * 请求播放播放地址
	 * @param context
	 * @param listener 请求播放地址监听类 {@link RequestUrlListener}
	 */
	public void requestUrl(Context context, RequestUrlListener listener) {
		mListener = listener;
	}
	
	/**
	 * 取消请求播放地址
	 */
	public void cancelReqeust() {
	}
	
	/**
	 * 通知请求结果
	 * @param url
	 * @param errorId
	 * @param errorDesc
	 */
	protected void notifyRequestUrlResult(String url, int errorId,
            String errorDesc) {
		if (null != mListener) {
			mListener.onRequestUrlComplete(url, errorId, errorDesc);
		}
	}
}
