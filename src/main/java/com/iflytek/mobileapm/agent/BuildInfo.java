package com.iflytek.mobileapm.agent;

/**
 * Constant build metadata; DEBUG is false and the version code is 1001.
 */
public final class BuildInfo {
	/** If the library is debuggable **/
	public static final boolean DEBUG = false;

	/** Version name of the library **/
	public static final String VERSION_NAME = "1.0.1001";

	/** Version code of the library **/
	public static final int VERSION_CODE = 1001;

	/** Package name of the library **/
	public static final String PACKAGE_NAME = "com.iflytek.mobileapm.agent";

	/** Build type of the library **/
	public static final String BUILD_TYPE = "release";

	/** Flavor of the library **/
	public static final String FLAVOR = "";
}
