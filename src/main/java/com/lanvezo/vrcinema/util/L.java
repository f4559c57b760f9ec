/*
 * Writes error-level log lines under the given tag or the fixed app tag; a null message is logged
 * as "null".
 */
package com.lanvezo.vrcinema.util;

import android.util.Log;

/**
 * Log helper.
 */
public class L {

    private static final String TAG = "VRCinema";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
