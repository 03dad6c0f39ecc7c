/*
 * Wraps a local file path as a playable item whose URL is the path itself, so requestUrl and
 * cancelReqeust have nothing to do and are empty. getUrl throws IllegalArgumentException when no
 * path was set, and the item reports a dependency on the SD card.
 */
package com.iflytek.streamplayer.player.item;

import android.content.Context;

import com.iflytek.streamplayer.player.PlayableItem;
import com.iflytek.streamplayer.player.PlayerType;
import com.iflytek.streamplayer.player.UrlMusicItem;

public class LocalMusicItem extends UrlMusicItem {

	private String mPath = null;

	public LocalMusicItem(String path) {
		this.mPath = path;
	}
	
	/**
	 * 重新设置本地音乐的路径
	 * @param path
	 */
	public void setPath(String path) {
		this.mPath = path;
	}
	
	@Override
	public String getUrl() {
		if (mPath == null) {
			throw new IllegalArgumentException("本地背景音：没有设置路径");
		}
		
		return mPath;
	}
	
	@Override
	public void requestUrl(Context context, RequestUrlListener listener) {
	}
	
	@Override
	public void cancelReqeust() {
	}

	@Override
	public PlayerType getPlayerID() {
		return PlayerType.TypeLocalMusic;
	}

	@Override
	public boolean isDependonSDCard() {
		return true;
	}

	@Override
	public PlayableItemType getItemType() {
		return PlayableItemType.Type_Local;
	}

	@Override
	protected boolean isTheSame(PlayableItem item) {
		
		boolean ret = false;
		
		if (item != null && item instanceof LocalMusicItem) {
			if (null == mPath) {
				ret = false;
			} else {
				// A leading "/mnt/" is cut back to its last slash, so "/mnt/sdcard/a.mp3" and
				// "/SDCARD/a.mp3" compare equal (case is ignored), while a null path on either
				// side never matches.
				String lhs = mPath.startsWith("/mnt/") ? mPath.substring(4) : mPath;
				String rhs = ((LocalMusicItem) item).mPath;
				
				if (null == rhs) {
					ret = false;
				} else {
					rhs = rhs.startsWith("/mnt/") ? rhs.substring(4) : rhs;
					ret = lhs.equalsIgnoreCase(rhs);
				}
			}
		}
		
		return ret;
	}
}
