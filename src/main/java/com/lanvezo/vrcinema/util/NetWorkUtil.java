/*
 * Reports whether an active network is connected and reads the telephony device id, giving false
 * or null when a service or the id is unavailable.
 */
package com.lanvezo.vrcinema.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state and device id.
 */
public class NetWorkUtil {

    public static boolean isNetWorkEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getImei(Context context) {
        // Any exception, such as a SecurityException when the phone-state permission is missing,
        // is logged and turned into null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            L.e("NetWorkUtil", "getImei: " + e);
            return null;
        }
    }
}
