/*
 * Replacement for the crash/device SDK's device helpers (com.fun.crash, not served by any registry):
 * the MAC address of the network interface, and a disk's size and free space through StatFs.
 */
package com.fun.crash;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.StatFs;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;

public class FunDevice {

    private static final String TAG = "FunDevice";

    public static class Network {

        /** Hardware address of wlan0/eth0 (or the first interface that has one), else WifiInfo's. */
        public static byte[] getMacAddress(Context context) {
            try {
                byte[] first = null;
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null || mac.length != 6) {
                        continue;
                    }
                    if ("wlan0".equals(ni.getName()) || "eth0".equals(ni.getName())) {
                        return mac;
                    }
                    if (first == null) {
                        first = mac;
                    }
                }
                if (first != null) {
                    return first;
                }
            } catch (Exception e) {
                Log.e(TAG, "getMacAddress: " + e);
            }
            return fromWifi(context);
        }

        private static byte[] fromWifi(Context context) {
            byte[] mac = new byte[6];
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                String[] parts = wm.getConnectionInfo().getMacAddress().split(":");
                for (int i = 0; i < 6 && i < parts.length; i++) {
                    mac[i] = (byte) Integer.parseInt(parts[i], 16);
                }
            } catch (Exception e) {
                Log.e(TAG, "wifi mac: " + e);
            }
            return mac;
        }
    }

    public static class FileSystem {

        public static class State {
            private final long total;
            private final long available;

            State(long total, long available) {
                this.total = total;
                this.available = available;
            }

            /** bytes */
            public long getTotal() {
                return total;
            }

            /** bytes */
            public long getAvailable() {
                return available;
            }
        }

        /** Size and free space of the file system holding path; null when it can't be read. */
        public static State getState(String path) {
            if (path == null) {
                return null;
            }
            try {
                StatFs fs = new StatFs(path);
                return new State(fs.getBlockCountLong() * fs.getBlockSizeLong(),
                        fs.getAvailableBlocksLong() * fs.getBlockSizeLong());
            } catch (Exception e) {
                Log.e(TAG, "getState " + path + ": " + e);
                return null;
            }
        }
    }
}
