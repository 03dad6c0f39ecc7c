/*
 * Carries one position and duration sample, in milliseconds as MediaPlayer reports them, from the
 * timer thread to the main thread and hands it to the listener's onProgress.
 */
package com.iflytek.voiceplatform.base.audio;

/**
 * 播放进度通知，将PositionTicker获取到的播放进度返回给监听对象
 * 该类是Runnable接口的具体实现类，由PositionTicker投递到主线程执行
 */
class PositionNotifier implements Runnable {
	final PositionTicker ticker;
	final int position;
	final int duration;

	/**
	 * 在PositionNotifier对象创建时，把传递进去的定时器和获取到的播放进度参数赋值到本类中。
	 * 后续操作中可以通过该构造对象获取需要的变量
	 * @param ticker   创建该对象的PositionTicker
	 * @param position 获取到的播放资源的当前播放时间
	 * @param duration 播放资源的总时长
	 */
	PositionNotifier(PositionTicker ticker, int position, int duration) {
		this.ticker = ticker;
		this.position = position;
		this.duration = duration;
	}

	/**
	 * 实现Runnable接口方法
	 * 该方法在主线程执行，通过IflyMediaPlayer监听对象的onProgress方法实现播放数据返回
	 */
	@Override
	public void run() {
		// The listener is read when this runs on the main thread, so a listener cleared after the
		// sample was taken receives nothing.
		if (ticker.player.listener != null) {
			ticker.player.listener.onProgress(position, duration);
		}
	}
}
