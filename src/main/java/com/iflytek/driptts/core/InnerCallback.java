package com.iflytek.driptts.core;

public interface InnerCallback {

	/**
	 * Audio Callback
	 * @param sid Session Id
	 * @param audio Audio Data
	 * @param size Audio Length
	 * @param percent Synthesize Progress Percent
	 * @param beginPos Begin Position
	 * @param isEnd Is Last Data
	 * @param ptsInfo Pts Info
	 * @param extraInfo Extra Info
	 */
	void onAudioDataCallback(String sid, byte[] audio, int size, int percent, int beginPos,
                             boolean isEnd, String ptsInfo, String extraInfo);

	/**
	 * Log Callback
	 * @param tag Tag
	 * @param log Log
	 * @param level Level
	 */
	void onLogDataCallback(String tag, String log, int level);
}
