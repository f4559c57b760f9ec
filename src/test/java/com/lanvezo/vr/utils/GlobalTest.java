package com.lanvezo.vr.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.EasyMovieTexture.EasyMovieTexture;
import com.lanvezo.ott.mediaplayer.PlayReport;
import com.obrilor.video.p2p.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void contextScreenBootstrapMemoryAndOrientation() throws Exception {
        Activity activity = UnityScene.start();
        Context context = Global.getContext();
        Global.setContext(activity, 0, 3, 9); // later calls change nothing
        assertEquals(1, EasyMovieTexture.mProxyType);
        assertEquals(Constants.START_BY_USER, Global.mStartType);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 3L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        PlayReport report = PlayReport.getInstance(context);
        Field first = PlayReport.class.getDeclaredField("mContext"); // the process's first context
        first.setAccessible(true);
        File log = new File(FileUtil.getCrashFileDirectory((Context) first.get(report)), "play_report.log");
        log.delete();
        report.enableReport(true); // as setContext left it: another test may have turned it off
        Global.setScreenParameter(1920, 1080);
        assertEquals(3072, Global.getMemorySize());
        String boot = Files.readAllLines(log.toPath()).get(0);
        assertTrue(boot, boot.matches("bootstrap type=1 memory=3072 disk=\\d+ free=\\d+ screen=1920×1080"));

        assertFalse(Global.isLandscape());
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(Global.isLandscape());

        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        assertEquals(2, Global.Landscape()); // no reading yet
        feed(sm, 9.8f, 0f);  // lying on its left side: roll -90°
        assertEquals(1, Global.Landscape());
        feed(sm, -9.8f, 0f); // on its right side: roll +90°
        assertEquals(3, Global.Landscape());
        feed(sm, 0f, 9.8f);  // flat: neither range, the last answer stays
        assertEquals(3, Global.Landscape());
        Global.stopAcceler();
    }

    private static void feed(SensorManager sm, float gx, float gz) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[] {0f, 20f, -40f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {gx, 0f, gz}).build());
    }
}
