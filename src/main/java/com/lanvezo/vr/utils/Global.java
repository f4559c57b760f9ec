/*
 * Holds process-wide state for the player: the application context, screen size, total memory and
 * an orientation code read from the accelerometer and magnetic sensors. setContext must run first;
 * only its first call stores the context and starts P2pHelper, play reporting and the media
 * player. setScreenParameter then records the screen size and reports startup figures, including
 * memory and storage sizes. A shared sensor listener keeps the latest pitch and roll in degrees,
 * which Landscape turns into an orientation code.
 */
package com.lanvezo.vr.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.EasyMovieTexture.EasyMovieTexture;
import com.lanvezo.ott.mediaplayer.PlayReport;
import com.fun.crash.FileUtil;
import com.fun.crash.FunDevice;
import com.obrilor.player.core.FSMediaPlayer;
import com.obrilor.video.p2p.LogUtil;
import com.obrilor.video.p2p.Utils;
import com.obrilor.video.p2p.client.P2pHelper;

import java.util.Locale;

public class Global {

    private static final String TAG = "Global";

    private static Context CONTEXT = null;
    private static int SCREEN_WIDTH = 0;
    private static int SCREEN_HEIGHT = 0;
    private static int MEM_MB = 0;
    /**
     * Code returned by Landscape: it starts at 2 and changes only to 1 or 3 when a reading falls
     * in one of its tilt ranges; otherwise the last code stays.
     */
    private static int ORIENTATION = 2;
    private static int MAX_TASK_NUM = 1;
    public static int mStartType = Constants.START_BY_USER;

    public static void setContext(Activity activity, int debug_enable, int startType, int proxyType) {
        // Setup runs once per process; startType and proxyType passed on later calls are ignored.
        if (CONTEXT == null) {
            mStartType = startType;
            CONTEXT = activity.getApplicationContext();
            // P2pHelper.enableYunfan is cleared for the mi channel before P2pHelper.getInstance is
            // called here.
            if (DeviceInfoUtil.getChannelNumber().equalsIgnoreCase("mi")) {
                P2pHelper.enableYunfan = false;
            }
            P2pHelper.getInstance(CONTEXT).setMPLogLevel(debug_enable);
            P2pHelper.getInstance(CONTEXT).startMP();
            P2pHelper.getInstance(CONTEXT).setMaxTaskNum(MAX_TASK_NUM);

            PlayReport.getInstance(CONTEXT).enableReport(true);
            final String device = DeviceInfoUtil.getDevice("aphone");
            final String mac = Utils.toHexString(FunDevice.Network.getMacAddress(CONTEXT))
                    .toUpperCase(Locale.US);
            final String sid = DeviceInfoUtil.getChannelNumber();
            final String version = DeviceInfoUtil.getAppVersionName();
            PlayReport.getInstance(CONTEXT).initReportBaseInfo(device, sid, NetworkUtil.reportNetType(), mac, version);
            FSMediaPlayer.getInstance(CONTEXT, false);
            EasyMovieTexture.mProxyType = proxyType;
        }
    }

    public static Context getContext() {
        if (CONTEXT == null)
            Log.e(TAG, "Context_is_not_init");

        return CONTEXT;
    }

    /**
     * Needs setContext first, since it reads the context for the storage path and the memory size.
     */
    public static void setScreenParameter(int Width, int Height) {
        SCREEN_WIDTH = Width;
        SCREEN_HEIGHT = Height;

        FunDevice.FileSystem.State st = FunDevice.FileSystem
                .getState(FileUtil.getAvailablePath(getContext()));
        // Shifting right by 20 turns bytes into MB: 34,359,738,368 bytes gives 32768. A null state
        // reports 0 for both sizes.
        int tdisk = (st == null) ? 0 : (int) (st.getTotal() >> 20);//MB
        int adisk = (st == null) ? 0 : (int) (st.getAvailable() >> 20);//MB
        String screen = getScreenWidth() + "×" + getScreenHeight();
        PlayReport.getInstance(CONTEXT).startBootstrap(mStartType, getMemorySize(), tdisk, adisk, screen);

        Log.e(TAG, "startType = " + mStartType + ", screen = " + SCREEN_WIDTH + "×" + SCREEN_HEIGHT);
    }

    public static int getScreenWidth() {
        return SCREEN_WIDTH;
    }

    public static int getScreenHeight() {
        return SCREEN_HEIGHT;
    }

    /**
     * NewApi is suppressed for MemoryInfo.totalMem, which needs API level 16.
     */
    @SuppressLint("NewApi")
    public static int getMemorySize() {
        // 0 means not yet read; after the first query the value is cached. For example, a totalMem
        // of 3,221,225,472 bytes shifted right by 20 gives 3072.
        if (MEM_MB == 0) {
            android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
            android.app.ActivityManager mActivityManager = (android.app.ActivityManager) getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            mActivityManager.getMemoryInfo(mi);
            MEM_MB = (int) (mi.totalMem >> 20);
            LogUtil.i(TAG, "mem_size=" + MEM_MB + " MB");
        }

        return MEM_MB;
    }

    public static Boolean isLandscape() {
        return (getContext() != null) ? (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                : true;
    }

    /**
     * Registers the sensors on first use, as startAcceler does, then classifies the latest pitch
     * values[1] and roll values[2] in degrees, with exclusive bounds. Pitch within ±35 with roll
     * between -100 and -50 gives 1; pitch within ±35 with roll between 50 and 110 gives 3.
     * Example: pitch 10 and roll 80 give 3, while pitch 40 keeps the previous code.
     */
    public static int Landscape() {
        if (!sensor_running) {
            sensor_running = true;
            SensorManager mSensorManager = (SensorManager) getContext()
                    .getSystemService(Context.SENSOR_SERVICE);
            Sensor aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            mSensorManager.registerListener(sensorListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        LogUtil.e(TAG,
                String.format("Landscape %.1f %.1f", values[1], values[2]));

        if ((-35f < values[1] && values[1] < 35f) && ((-50f > values[2] && values[2] > -100f))) {
            ORIENTATION = 1;
        }

        if ((-35f < values[1] && values[1] < 35f) && ((50f < values[2] && values[2] < 110f))) {
            ORIENTATION = 3;
        }

        return ORIENTATION;
    }

    /**
     * Latest reading of each sensor; the rotation matrix needs both.
     */
    static float[] accelerometerValues = new float[3];
    static float[] magneticFieldValues = new float[3];
    /**
     * R is the 3x3 rotation matrix as nine floats; values holds azimuth, pitch and roll from
     * getOrientation.
     */
    private static float[] R = new float[9];
    private static float[] values = new float[3];

    /**
     * Shared by Landscape, startAcceler and stopAcceler, so the listener is registered and removed
     * only once per start and stop.
     */
    static boolean sensor_running = false;

    public static void startAcceler() {
        if (!sensor_running) {
            sensor_running = true;
            SensorManager mSensorManager = (SensorManager) getContext()
                    .getSystemService(Context.SENSOR_SERVICE);
            Sensor aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            mSensorManager.registerListener(sensorListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static void stopAcceler() {
        if (sensor_running) {
            SensorManager mSensorManager = (SensorManager) getContext()
                    .getSystemService(Context.SENSOR_SERVICE);
            // Without a sensor argument this removes the listener from both sensors.
            mSensorManager.unregisterListener(sensorListener);
            sensor_running = false;
        }
    }

    static SensorEventListener sensorListener = new SensorListener();

    static class SensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticFieldValues = event.values;
            }

            // An event from either sensor recomputes the orientation from the latest pair of
            // readings.
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(R, values);
            // getOrientation returns radians; only pitch and roll, the two values Landscape reads,
            // are converted to degrees, so values[0] stays in radians.
            values[1] = (float) Math.toDegrees(values[1]);
            values[2] = (float) Math.toDegrees(values[2]);
        }
    }
}
