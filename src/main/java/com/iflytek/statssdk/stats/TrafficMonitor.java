/*
 * Adds request and response byte counts to one data-traffic total kept by LogSettings. It acts as
 * a TrafficListener, and callers reach its one shared instance through getInstance.
 */
package com.iflytek.statssdk.stats;

import com.iflytek.common.util.log.Logging;
import com.iflytek.common.util.system.NetworkUtils;
import com.iflytek.statssdk.control.LogSettings;
import com.iflytek.statssdk.env.AppEnvironment;
import com.iflytek.statssdk.log.SdkLog;

public final class TrafficMonitor
  implements TrafficListener
{
  private static TrafficMonitor instance = null;

  private TrafficMonitor()
  {
  }

  /**
   * Synchronized so that two threads making the first call cannot create two instances. Every
   * later call returns the same object.
   */
  public static synchronized TrafficMonitor getInstance()
  {
    if (instance == null)
      instance = new TrafficMonitor();
    return instance;
  }

  @Override
  public final void onStartRequest(long bytes)
  {
    // The debug log calls run only when debug logging is on. Counting does not depend on them.
    if (Logging.isDebugLogging())
      SdkLog.debug("TrafficMonitor", "onStartRequest()");
    // only traffic over a mobile data connection is counted
    if (NetworkUtils.isDataNetWorkType(AppEnvironment.getInstance().getContext()))
    {
      if (Logging.isDebugLogging())
        SdkLog.debug("TrafficMonitor", "onStartRequest(), network is data network!");
      LogSettings.addDataTraffic(bytes);
    }
  }

  @Override
  public final void onStartResponse(long bytes)
  {
    if (Logging.isDebugLogging())
      SdkLog.debug("TrafficMonitor", "onStartResponse()");
    if (NetworkUtils.isDataNetWorkType(AppEnvironment.getInstance().getContext()))
    {
      if (Logging.isDebugLogging())
        SdkLog.debug("TrafficMonitor", "onStartResponse(), network is data network!");
      // Response bytes go into the same total as request bytes, so the stored figure is the sum of
      // both directions.
      LogSettings.addDataTraffic(bytes);
    }
  }
}
