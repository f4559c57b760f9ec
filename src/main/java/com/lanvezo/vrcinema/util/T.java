/*
 * Shows a message as a short Toast; the calling thread needs a Looper.
 */
package com.lanvezo.vrcinema.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class T {

    public static void showShort(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
