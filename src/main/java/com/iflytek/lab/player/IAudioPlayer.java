package com.iflytek.lab.player;

/**
 * 音频播放器接口
 * 
 */
public interface IAudioPlayer {

	/**
	 * 开始播放
	 * 
	 * @param uri
	 *            媒体文件本地或网络地址
	 */
	void play(String uri);

	/**
	 * 停止播放
	 */
	void stop();

	/**
	 * 暂停播放
	 */
	void pause();
	
	/**
	 * 恢复播放
	 */
	void resume();

	/**
	 * 定位
	 * 
	 * @param msec
	 */
	void seekTo(int msec);

	/**
	 * 释放播放器资源
	 */
	void release();

	/**
	 * 当前播放进度
	 */
	int getPosition();

	/**
	 * 总时长
	 */
	int getDuration();

	/**
	 * 当前是否正在播放
	 */
	boolean isPlaying();
	
	/**
	 * 当前播放状态，参考<code>PlayState</code>
	 */
	int getPlayState();
	
	/**
	 * 设置播放事件监听
	 * @param playEventListener
	 */
	void setPlayerEventListener(OnPlayerEventListener playEventListener);
	
	/**
	 * 设置播放开始时间
	 * @param seekTime
	 */
	void setSeekTime(int seekTime);
	
	/**
	 * 调整播放速度
	 * @param playSpeed
	 */
	boolean setSpeed(int playSpeed);

	/**
	 * 调整音量
	 * @param playVolume
	 */
	void setVolume(float playVolume);
	
	/**
	 * 获取音量
	 */
	float getVolume();
}
