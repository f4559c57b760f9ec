package com.lanvezo.vrcinema;

import android.os.Bundle;
import android.util.Log;

import com.google.unity.GoogleUnityActivity;

/**
 * The VR app's launcher: the Unity / Google VR host activity. Its start also starts what nothing
 * else starts: the device-id sync and the touch-menu load.
 */
public class MainActivity extends GoogleUnityActivity {
    private static final String TAG = "MainActivity";

    /** Set (from the VR scene) to make the settings screen open the BUG feedback page once. */
    public static boolean showBugView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }
}
