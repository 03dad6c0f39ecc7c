/*
 * Hands out one shared IAnonyLogin, created lazily under double-checked locking; the context from
 * the first call is used and later ones are ignored.
 */
package com.iflytek.ys.core.anonylogin;

import android.content.Context;

/**
 * @desc 联合登陆管理类
 */
@SuppressWarnings("unused")
public class AnonyLoginManager {

	private static IAnonyLogin mInstance;

	private AnonyLoginManager() {
		// Throws so the class cannot be instantiated, even through reflection.
		throw new RuntimeException("should not be called");
	}

	public static IAnonyLogin getInstance(Context context) {
		if (mInstance == null) {
			synchronized (AnonyLoginManager.class) {
				if (mInstance == null) {
					mInstance = new AnonyLoginImpl(context);
				}
			}
		}

		return mInstance;
	}
}
