package com.iflytek.drip.filetransfersdk.download.impl;

/**
 * Bits of a task's supported network type.
 */
public final class DownloadFlag {

	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;

	private DownloadFlag() {
	}

	/** True when the task may run on Wi-Fi and on no mobile network. */
	public static boolean isOnlySupportWifi(int supportNetType) {
		return (supportNetType & NET_WIFI) != 0 && (supportNetType & NET_MOBILE) == 0;
	}
}
