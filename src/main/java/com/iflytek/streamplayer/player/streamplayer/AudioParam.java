/*
 * Mutable, serializable holder for a stream's audio parameters. setBitsPerSample and setChannel
 * store the raw count and also derive an Android AudioFormat encoding or channel constant from it.
 * Parsers fill the holder; the bit rate feeds duration estimates.
 */
package com.iflytek.streamplayer.player.streamplayer;

import android.media.AudioFormat;

import java.io.Serializable;

/**
 * 音频相关参数设置
 */
public class AudioParam implements Serializable{

	private static final long 	serialVersionUID = 824177297005127783L;

	/**
	 * The channel count starts at 1, while frame size, sample rate and channel configuration start
	 * at 0 until they are set.
	 */
	private int 				mFrameCount = 0, //帧数
	    						mFrameSize, 	 //帧大小
			                    mSampleRate,		 //采样率
			                    mChannel, 		 //声道配置：两个及以上声道为3，否则为2
			                    mChannelCount = 1; //声道数
	private int                 mBitsPerSample; //每个采样多少bits
	private int                 mBitsFormat; //采样格式：每个采样16bits及以上为2，否则为3
	private long                mBitRate; //码率，单位bit/s
	
	public void setBitrate(long bitRate) {
		this.mBitRate = bitRate;
	}
	
	public long getBitRate() {
		return this.mBitRate;
	}
	
	/**
	 * 设置每个采样多少bits
	 * @param bits
	 */
	public void setBitsPerSample(int bits) {
		
		// Any depth of 16 bits or more maps to 16-bit PCM, so 24 also yields 16-bit; anything
		// below 16 maps to 8-bit. The raw value is kept as given.
		if (bits >= 16) {
			this.mBitsFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			this.mBitsFormat = AudioFormat.ENCODING_PCM_8BIT;
		}
		
		this.mBitsPerSample = bits;
	}
	
	/**
	 * 提取每个采样多少bits
	 */
	public int getBitsPerSample() {
		return this.mBitsPerSample;
	}
	
	public int getFormat() {
		return this.mBitsFormat;
	}
	
	public void setSampleRate(int sampleRate) { 
		this.mSampleRate = sampleRate;
	}
	
	public int getSampleRate() {
		return this.mSampleRate;
	}
	
	/** 
	 * 设置声道
	 * @param channel
	 */
	public void setChannel(int channel) { 
		
		// Two or more channels map to stereo, e.g. 6 gives stereo; 1, 0 or a negative value give
		// mono. The raw count is stored unchanged.
		if (channel >= 2) {
		    this.mChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		} else {
		    this.mChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
		
		this.mChannelCount = channel;
	}
	
	public int getChannelCount() {
		return this.mChannelCount;
	}
	
	public int getChannel() {
		return this.mChannel;
	}
	
	/** 
	 * 设置每帧包含的字节数
	 */
	public void setFrameSize(int frameSize) { 
		this.mFrameSize = frameSize;
	}
	
	public int getFrameSize() {
		return this.mFrameSize;
	}
	
	/**
	 * 设置帧数
	 */
	public void setFrameCount(int count) {
		this.mFrameCount = count;
	}
	
	public int getFrameCount() {
		return this.mFrameCount;
	}
}
