/*
 * Owns a single streaming AudioTrack fixed at 16-bit mono for the given stream type and sample
 * rate. pause and stop act only when the play state calls for it. release stops the track before
 * freeing it, and after that the object cannot be used.
 */
package com.iflytek.ys.common.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * PCM音频输出设备（16位单声道，流模式的 AudioTrack），写入数据时开始播放
 */
public class AudioDevice {
	private final int mStreamType;
	private final AudioTrack mAudioTrack;

	public AudioDevice(Context context, int streamType, int sampleRate) {
		mStreamType = streamType;
		int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is at least sampleRate bytes: at 16000 Hz that is 16000 bytes, or half a
		// second of 16-bit mono audio.
		mAudioTrack = new AudioTrack(streamType, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, sampleRate), AudioTrack.MODE_STREAM);
	}

	public int getStreamType() {
		return mStreamType;
	}

	/**
	 * 写入PCM数据，阻塞到数据交给设备为止
	 */
	public void write(int length, byte[] buffer) {
		// Starts the track on the first write and again after a pause, so writing is enough to
		// resume.
		if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			mAudioTrack.play();
		}
		mAudioTrack.write(buffer, 0, length);
	}

	public void pause() {
		if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			mAudioTrack.pause();
		}
	}

	public void stop() {
		if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			// Pausing and flushing first drops the queued data, so stop does not play out what
			// remains in the buffer.
			mAudioTrack.pause();
			mAudioTrack.flush();
			mAudioTrack.stop();
		}
	}

	public void release() {
		stop();
		mAudioTrack.release();
	}
}
