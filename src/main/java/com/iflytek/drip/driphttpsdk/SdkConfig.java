/*
 * Fixed build constants for the library: application id, build type, an empty flavor, version code
 * and name, and test and debug flags that are both off.
 */
package com.iflytek.drip.driphttpsdk;

public final class SdkConfig {
  public static final String APPLICATION_ID = "com.iflytek.drip.driphttpsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1010;
  public static final String VERSION_NAME = "1.0";
  public static final boolean TEST_MODE = false;
  public static final boolean DEBUG = false;
}
