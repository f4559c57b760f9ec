/*
 * Replacement for the P2P kernel SDK's device helper (com.obrilor.video.p2p, not served by any
 * registry): this device's IPv4 address.
 */
package com.obrilor.video.p2p;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class FunDevice {

    public static class Network {

        /** The first non-loopback IPv4 address, or null when there is none. */
        public static String getIPAddress() {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress ip : Collections.list(ni.getInetAddresses())) {
                        if (ip instanceof Inet4Address && !ip.isLoopbackAddress()) {
                            return ip.getHostAddress();
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e("FunDevice", "getIPAddress " + e);
            }
            return null;
        }
    }
}
