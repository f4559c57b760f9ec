/*
 * Stand-in for the P2P kernel SDK's logger (com.obrilor.video.p2p, not served by any registry):
 * writes through android.util.Log.
 */
package com.obrilor.video.p2p;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
