/*
 * Sets the static sInstance field of a framework class to null through reflection, ignoring every
 * error, including the class being absent.
 */
package com.iflytek.lab.util;

import java.lang.reflect.Field;

public class HwNsdImplMemLeak {

	public static final void fixMemLeak() {

		try {
			Class cls = Class.forName("android.view.HwNsdImpl");
			Field field = cls.getDeclaredField("sInstance");
			field.setAccessible(true);
			field.set(null, null);
		} catch (Throwable ex) {

		}
	}
}
