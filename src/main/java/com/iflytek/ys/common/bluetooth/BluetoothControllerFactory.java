/*
 * Chooses the controller by platform level: API 14 (Android 4.0) or newer gets the profile-based
 * controller, anything older gets null, because profile proxies need that level.
 */
package com.iflytek.ys.common.bluetooth;

import android.content.Context;
import android.os.Build;

import com.iflytek.ys.common.bluetooth.profile.Bluetooth4Controller;

public class BluetoothControllerFactory {
	//需要 bluetooth profile 支持最低版本为  android 4.0
	private final static int minSdk = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	
	public static BluetoothController create(Context context, BluetoothListener listener) {
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= minSdk) {
			return new Bluetooth4Controller(context, listener);
		}
		//小于android 4.0 不支持语音识别功能
		return null;
	}
}
