/*
 * Writes info and error log lines under the caller's tag; a null message is logged as the text
 * "null".
 */
package com.obrilor.player.log;

import android.util.Log;

/**
 * The player library's logger.
 */
public class LogHelper {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
