package com.iflytek.lab.synthesize;

/**
 * This interface defines different synthesis scenes.
 */
public interface SynthesizeScene {

	/**
	 * The scene of text reading with words highlighted or not.
	 */
	int READ = 1;

	/**
	 * The scene of auditioning voices for speakers.
	 */
	int AUDITION = 2;
}
