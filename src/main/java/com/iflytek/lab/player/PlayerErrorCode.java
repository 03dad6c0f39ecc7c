package com.iflytek.lab.player;

/**
 * 音频播放错误代码类
 * 
 */
public interface PlayerErrorCode {
	/**
	 * 未知异常
	 */
	public static final int PLAY_ERROR_UNKNOW = 0;
	/**
	 * 严重内部异常
	 */
	public static final int PLAY_ERROR_EXCEPTION_HIGH = 1;
	/**
	 * 轻微内部异常
	 */
	public static final int PLAY_ERROR_EXCEPTION_LOW = 2;
	/**
	 * 网络异常
	 */
	public static final int PLAY_ERROR_NETWORK = 3;
	/**
	 * 其它异常
	 */
	public static final int PLAY_ERROR_COMMON = 4;
}
