package com.iflytek.statssdk.network;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.log.SdkLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class HttpUtil {
    public static String getServerIp(String url)
    {
        long start = System.currentTimeMillis();
        String ip = null;
        if (url != null) {
            String http = "http://";

            String domain = url;
            if (domain.contains(http))
            {
                // replaceAll takes a regex, but neither prefix holds regex metacharacters, so
                // every occurrence is removed literally, wherever it appears.
                domain = domain.replaceAll(http, "");
            }

            String https = "https://";
            if (domain != null && domain.contains(https))
            {
                domain = domain.replaceAll(https, "");
            }

            String[] split = null;
            if (domain != null)
            {
                split = domain.split("/");
            }
            InetAddress address = null;

            if (split != null)
            {
                try
                {
                    // A failed lookup is swallowed, leaving address null so the method returns
                    // null.
                    address = InetAddress.getByName(split[0]);
                } catch (UnknownHostException e)
                {

                }
            }
            if (address != null)
            {
                ip = address.getHostAddress();
            }

            if (Logging.isDebugLogging())
            {
                SdkLog.debug("HttpUtil", "url:" + url + ", server ip:" + ip + ", get server ip cost:" + (System.currentTimeMillis() - start));
            }
        }
        return ip;
    }
}
