package com.iflytek.mobileapm.agent.network;

/**
 * String constants for the connection kinds; UNKNOWN covers any other type, NONE means no
 * connection.
 */
public final class NetworkType {
	/** No network connection */
	public static final String NONE = "none";

	/** Cellular network connection */
	public static final String CELLULAR = "cellular";

	/** WiFi network connection */
	public static final String WIFI = "wifi";

	/** Bluetooth connection */
	public static final String BLUETOOTH = "bluetooth";

	/** Ethernet connection */
	public static final String ETHERNET = "ethernet";

	/** Unknown network connection */
	public static final String UNKNOWN = "unknown";
}
