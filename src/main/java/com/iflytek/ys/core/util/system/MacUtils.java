/*
 * Finds a MAC address by taking the first non-loopback IPv4 address on any interface. It then
 * looks up the interface that owns that address and hex-encodes its hardware address. The result
 * is kept in a static field, but an empty result is not treated as cached, so failures are retried
 * on the next call.
 */
package com.iflytek.ys.core.util.system;

import android.annotation.TargetApi;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public final class MacUtils {
    private static String mMacAddressStatic = "";
    /**
     * 通过本机IPv4地址所在的网卡获取MAC地址，结果会被缓存
     *
     * @return MAC地址，获取失败时为空字符串
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getLocalMacAddress() {

        // Only a non-empty cached value short-circuits; after a failure the lookup runs again.
        if (null != mMacAddressStatic && mMacAddressStatic.length() > 0) {
            return mMacAddressStatic;
        }
        String macAdd = "";
        try {
            final String ipAddress = getLocalIpAddress();
            // Any failure along this chain is caught and leaves macAdd empty: no IPv4 address, no
            // matching interface, or no hardware address.
            final NetworkInterface networkInterface = NetworkInterface
                    .getByInetAddress(InetAddress.getByName(ipAddress));
            final byte[] theByteArray = networkInterface
                    .getHardwareAddress();
            macAdd = byte2hex(theByteArray);
        } catch (Exception e) {
        }

        mMacAddressStatic = macAdd;
        return macAdd;

    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null if there
     * is none or enumeration fails.
     */
    static String getLocalIpAddress() {
        String res = null;
        try {
            final List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                final List<InetAddress> addrs = Collections.list(intf
                        .getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        final String sAddr = addr.getHostAddress();
                        final boolean isIPv4 = InetAddressUtils
                                .isIPv4Address(sAddr);
                        if (isIPv4) {
                            res = sAddr;
                            return res;
                        }
                    }
                }
            }

        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Writes each byte as two lowercase hex digits with no separators: {0x0A, 0xFF} gives "0aff".
     */
    static String byte2hex(byte[] bytes) {
        final StringBuffer sb = new StringBuffer(bytes.length);
        String sTemp;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff".
            sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() == 1) {
                sb.append("0").append(sTemp);
            } else {
                sb.append(sTemp);
            }
        }
        return String.valueOf(sb);
    }
}
