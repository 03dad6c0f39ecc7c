/*
 * Reports two PowerManager states, device idle (Doze) and power-save mode. Each is false for a
 * null context or when the platform level is too old for the API.
 */
package com.iflytek.ys.core.util.system;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class DeviceStateUtils {

	public static boolean isDeviceInIdleState(Context context) {
		boolean bIdle = false;

		if (null == context) {
			bIdle = false;
		} else {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			// isDeviceIdleMode exists only from Android M (API 23), so older releases always
			// report not idle.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				bIdle = pm.isDeviceIdleMode();
			} else {
				bIdle = false;
			}
		}

		return bIdle;
	}

	public static boolean isDeviceInPowerSaveMode(Context context) {
		boolean bPowerSave = false;

		if (null == context) {
			bPowerSave = false;
		} else {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			// isPowerSaveMode exists only from Lollipop (API 21).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				bPowerSave = pm.isPowerSaveMode();
			} else {
				bPowerSave = false;
			}
		}

		return bPowerSave;
	}

}
