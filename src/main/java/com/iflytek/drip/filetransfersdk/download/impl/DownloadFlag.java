package com.iflytek.drip.filetransfersdk.download.impl;

/**
 * Bits of a task's flag that say on which networks it may run (CommonInfo.getSupportNetType).
 */
public final class DownloadFlag {

	/**
	 * Example: 0x40 alone is Wi-Fi only. 0x60, with both bits set, is not.
	 */
	public static final int NET_MOBILE = 0x20;
	public static final int NET_WIFI = 0x40;

	private DownloadFlag() {
	}

	/** True when the task may run on Wi-Fi and on no mobile network. */
	public static boolean isOnlySupportWifi(int supportNetType) {
		return (supportNetType & NET_WIFI) != 0 && (supportNetType & NET_MOBILE) == 0;
	}
}
