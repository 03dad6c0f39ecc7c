/*
 * Resolves the host part of a URL to an IP address string through a DNS lookup, returning null
 * when the URL is null or the lookup fails, and logs the time taken when debug logging is on.
 */
package com.iflytek.drip.filetransfersdk.http.common;

import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ServerIpResolver {

    public static String resolveServerIp(String url) {
        String serverIp = null;
        long pingStartTime = System.currentTimeMillis();
        if (url != null) {
            String hostPath = url;
            // replaceAll removes every occurrence of the scheme text, not only a leading one.
            if (hostPath.contains("http://")) {
                hostPath = hostPath.replaceAll("http://", "");
            }
            if (hostPath != null && hostPath.contains("https://")) {
                hostPath = hostPath.replaceAll("https://", "");
            }
            String[] split = null;
            if (hostPath != null) {
                split = hostPath.split("/");
            }
            InetAddress inetAddress = null;
            if (split != null) {
                // A failed lookup is swallowed, leaving inetAddress and so serverIp null.
                try {
                    inetAddress = InetAddress.getByName(split[0]);
                } catch (UnknownHostException e) {
                }
            }
            if (inetAddress != null) {
                serverIp = inetAddress.getHostAddress();
            }
            if (Logging.isDebugLogging()) {
                Logging.d("HttpUtil", "url:" + url + ", server ip:" + serverIp + ", get server ip cost:" + (System.currentTimeMillis() - pingStartTime));
            }
        }
        return serverIp;
    }
}
