package com.lanvezo.vrcinema;

import android.os.Bundle;
import android.util.Log;

import com.google.unity.GoogleUnityActivity;
import com.lanvezo.vrcinema.httpUtil.HttpGetTask;
import com.lanvezo.vrcinema.httpUtil.OnTouchMenuTaskDoneListener;
import com.lanvezo.vrcinema.request.BaseRequest;
import com.lanvezo.vrcinema.token.DeviceUtil;
import com.lanvezo.vrcinema.token.ThrdRefreshToken;

/**
 * The VR app's launcher: the Unity / Google VR host activity. Its start also starts what nothing
 * else starts: the device-id sync, the background token refresh and the touch-menu load from the backend.
 */
public class MainActivity extends GoogleUnityActivity {
    private static final String TAG = "MainActivity";

    /** Set (from the VR scene) to make the settings screen open the BUG feedback page once. */
    public static boolean showBugView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DeviceUtil(this).synchronizeImei();
        Log.d(TAG, "deviceId=" + DeviceUtil.getDeviceId());
        new ThrdRefreshToken(getApplicationContext()).start();
        new HttpGetTask(new OnTouchMenuTaskDoneListener()).execute(BaseRequest.getUrl(this, "touchmenu"));
    }
}
