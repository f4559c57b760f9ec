package com.lanvezo.vrcinema.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.unity.GoogleUnityActivity;

/**
 * Starts the Unity / Google VR player. The player reads StartMode and CurrentMovieInfo itself.
 */
public class GoogleUnityActivityHelper {

    private static final String TAG = "GoogleUnityActivityHelper";

    /**
     * How the player starts, e.g. "normal"; set before startCardboard.
     */
    public static String StartMode = "normal";

    public static void startCardboard(Activity activity) {
        Log.d(TAG, "startCardboard mode=" + StartMode);
        Intent intent = new Intent(activity, GoogleUnityActivity.class);
        activity.startActivity(intent);
    }
}
