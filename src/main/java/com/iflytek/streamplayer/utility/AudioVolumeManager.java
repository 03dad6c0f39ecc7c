/*
 * Keeps a music-stream volume level and tells registered listeners when it is set. The constructor
 * reads the maximum and current STREAM_MUSIC volume from AudioManager. setVolume checks the range
 * 0..MAX_VOLUME, stores the value and passes it to every listener in registration order. Applying
 * the value to the device is left to the listeners.
 */
package com.iflytek.streamplayer.utility;

import android.content.Context;
import android.media.AudioManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class AudioVolumeManager
{
	public final int	MIN_VOLUME		= 0;
	public final int	MAX_VOLUME;
	private final int	SYSTEM_MAX_VOLUME;

	/**
	 * 音量变化监听
	 */
	public interface OnVolumeChanged
	{
		/**
		 * 音量变化回调
		 * 
		 * @param volume
		 *            当前音量
		 */
		void onVolumeChanged(int volume);
	}

	/**
	 * The linked list keeps registration order, and notification follows that order.
	 */
	private List<OnVolumeChanged>	mListener	= new LinkedList<OnVolumeChanged>();
	private int						mVolume;

	public AudioVolumeManager(Context context)
	{
		this(context, 16);
	}

	public AudioVolumeManager(Context context, int volume)
	{
		// 从宿主那持有AudioManager对象
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// 获取系统的最大音量值
		SYSTEM_MAX_VOLUME = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// The upper bound is the system's own maximum, so values reach listeners without scaling.
		MAX_VOLUME = SYSTEM_MAX_VOLUME;

		// 取得当前系统的音量
		this.mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 取得当前设置的音量
	 * 
	 * @return 当前音量
	 */
	public int getVolume()
	{
		return this.mVolume;
	}

	/**
	 * 增加音量变化监听器
	 * 
	 * @param onVolumeChanged
	 */
	public void addOnVolumeChanged(OnVolumeChanged onVolumeChanged)
	{
		// A repeated registration is ignored, so each listener is called once per change.
		if (false == this.mListener.contains(onVolumeChanged))
		{
			this.mListener.add(onVolumeChanged);
		}
	}

	/**
	 * 移除音量变化监听器
	 * 
	 * @param onVolumeChanged
	 */
	public void removeOnVolumeChanged(OnVolumeChanged onVolumeChanged)
	{
		this.mListener.remove(onVolumeChanged);
	}

	/**
	 * 设置内置播放器的系统音量
	 * 
	 * @param volume
	 *            音量值
	 * @return 是否设置成功
	 */
	public boolean setVolume(int volume)
	{
		// With a system maximum of 15, setVolume(16) or setVolume(-1) returns false and changes
		// nothing, while 0 and 15 are accepted.
		if (volume < MIN_VOLUME || volume > MAX_VOLUME)
			return false;

		this.mVolume = volume;
		// Listeners are notified even when the new value equals the old one.
		this.notifyVolumeChanged(CurrentVolumeToSystemVolume());

		return true;
	}

	/**
	 * 转换成系统音量尺寸
	 * 
	 * @return 系统音量
	 */
	private int CurrentVolumeToSystemVolume()
	{
		// The mapping is the identity because MAX_VOLUME equals the system maximum: 7 stays 7.
		int systemVolume = this.mVolume;

		return systemVolume;
	}

	/**
	 * 通知监听器音量发生变化
	 * 
	 * @param volume
	 */
	private void notifyVolumeChanged(int volume)
	{
		// 逐个通知
		Iterator<OnVolumeChanged> iterator = this.mListener.iterator();
		while (iterator.hasNext())
		{
			OnVolumeChanged onVolumeChanged = iterator.next();
			// 调用回调方法
			onVolumeChanged.onVolumeChanged(volume);
		}
	}
}
