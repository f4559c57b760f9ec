/*
 * Stand-in for Umeng analytics' MobclickAgent. The served jars (com.umeng.sdk:analytics 7.5.3 and
 * common 1.5.3) are dex-targeted bytecode without valid stack maps: on the JVM (and so under
 * Robolectric) UMConfigure fails verification. This class comes first on the class path. It only
 * logs the page sessions that the real agent would send.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }
}
