package com.iflytek.lab.util;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.HashMap;

public class HuaWeiMemLeakUtil {

	private static final void hwChangeButtonWindowCtrl(final Activity activity) {
		try {
			Class H = Class.forName("android.app.HwChangeButtonWindowCtrl");
			Field field = H.getDeclaredField("mInstanceMap");
			field.setAccessible(true);
			Object obj = field.get(field.getType().newInstance());

			HashMap map = (HashMap) obj;

			HashMap replace = (HashMap) field.getType().newInstance();
			for (Object key : map.keySet()) {
				try {
					Object value = map.get(key);

					Field field2 = value.getClass().getDeclaredField("mActivity");
					field2.setAccessible(true);
					field2.get(value);

				} catch (Throwable ex2) {
					if (ex2 != null && IflyHelper.isDebug()) {

					}

				}
			}
			// Setting a fresh empty map means the entries held before are no longer reachable
			// through this field.
			field.set(obj, replace);

		} catch (Throwable ex) {
			if (ex != null && IflyHelper.isDebug()) {

			}

		}
	}

	public static final void fixMemLeak(final Activity activity) {
		HwNsdImplMemLeak.fixMemLeak();
		hwChangeButtonWindowCtrl(activity);
	}

}
