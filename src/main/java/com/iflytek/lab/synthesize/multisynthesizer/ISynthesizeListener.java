package com.iflytek.lab.synthesize.multisynthesizer;

/**
 * Synthesis listener. Contains methods to process synthesis events.
 */
public interface ISynthesizeListener {

	/**
	 * Synthesis ready.
	 */
	void onPrepared();

	/**
	 * Synthesis begins.
	 */
	void onBegin();

	/**
	 * Synthesis resumed.
	 */
	void onResume();

	/**
	 * Synthesis paused.
	 */
	void onPause();

	/**
	 * Synthesis interrupted.
	 */
	void onInterrupt();

	/**
	 * Synthesize progress.
	 * @param percent		The percent of bytes synthesized.
	 * @param beginPos		The beginning position of text to be synthesized
	 * @param endPos		The ending position of text to be synthesized
	 */
	void onProgress(int percent, int beginPos, int endPos);

	/**
	 * Synthesis ready to play.
	 */
	void onPlayStart();

	/**
	 * Synthesis finished normally.
	 */
	void onFinish();

	/**
	 * Synthesis terminated with error.
	 */
	void onError(String moduleName, int errorCode);

	/**
	 * Called when the engine session ends; emg is passed through as the engine gives it.
	 */
	void onMscSessionEnd(String emg);
}
