/*
 * Finds an IPv4 address for the device by walking the network interfaces the JVM reports, keeping
 * loopback as the fallback.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class YsdkUtils {
    /**
     * The device's first non-loopback IPv4 address, or "127.0.0.1" when it has none.
     */
    public static String getUserIp() {
        try {
            // Any failure here, including getNetworkInterfaces answering null, which makes
            // Collections.list throw, drops through to the fallback below.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
