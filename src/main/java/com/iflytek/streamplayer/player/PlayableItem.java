/*
 * Base for anything a player can load. Subclasses state their item type and the player type they
 * need. The defaults declare no network or SD-card dependency, no audio cache and no cache file,
 * and turn segmented download on. An optional tag lets callers attach their own object.
 */
package com.iflytek.streamplayer.player;

import java.io.IOException;

public abstract class PlayableItem {

	public enum PlayableItemType{
		Type_TTS, // 在线合成
		Type_TTS2, // 离线合成
		Type_Res,
		Type_Network,
		Type_Url,
		Type_Local, // 播放本地音视频
		Type_PCM, // 播放pcm格式
		Type_MultiPCM, // 播放多通道的PCM格式
		Type_Assets, // 播放assets目录下的资源文件
	};
	
	private Object mTag;
	
	public abstract PlayableItemType getItemType();
	
	public abstract PlayerType getPlayerID();
	
	protected abstract boolean isTheSame(PlayableItem x);
	
	public String getId() {
		return null;
	}
	
	public String getFileSize() {
		return "";
	}
	
	public String getDuration() {
		return "";
	}
	
	public boolean isDependonNetwork() {
		return false;
	}
	
	public boolean isDependonSDCard() {
		return false;
	}
	
	/**
	 * Items match only when their types are equal and the subclass's isTheSame agrees; a null item
	 * always gives false.
	 */
	public boolean isTheSameItem(PlayableItem item) {
		if (null != item && getItemType() == item.getItemType()) {
			return isTheSame(item);
		}
		return false;
	}
	
	public void setTag(Object tag) {
		this.mTag = tag;
	}
	
	public Object getTag() {
		return mTag;
	}
	
	public boolean useSegmentedDownload() {
		return true;
	}
	
	public boolean isSupportAudioCache() {
		return false;
	}
	
	
	/**
	 * 设置缓存文件路径
	 * @param path
	 */
	public void setCacheFile(String path) {
		
	}
	
	/**
	 * 获取缓存文件路径
	 * @return 缓存文件路径
	 */
	public String getCacheFile() {
		return null;
	}
	
	
	public void close() throws IOException {
	}
	
	
	/**
	 * 请求播放地址监听类
	 *
	 */
	public interface RequestUrlListener {
        public void onReqeustUrlStart();
        public void onRequestUrlComplete(String url, int errorId, String errorDesc);
        public void onReqeustUrlCancel();
    }
}
