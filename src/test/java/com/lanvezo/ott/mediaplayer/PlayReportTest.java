/*
 * Checks that the play report writes its event log only while reporting is enabled. playOnce
 * drives one playback session through the report, and the test compares the log file's lines with
 * the expected formatted events. The log's location comes from the context held in the report's
 * private field.
 */
package com.lanvezo.ott.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.obrilor.video.p2p.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayReportTest {

    /**
     * The calls run in session order: bootstrap, start, buffering, buffer end, drag, pause, play,
     * stop. The expected log lines follow the same order.
     */
    private static void playOnce(PlayReport r) {
        r.startBootstrap(1, 2048, 64, 32, "1920*1080");
        r.startPlayWithPos(0f, "http://vod/a.m3u8", "vod", "hd", "h264", "aac");
        r.playStartBuffering(0f);
        r.playEndBufferOK("512");
        r.playDragFromPlayPos(10f, 20f, 30f);
        r.pauseClicked();
        r.playClicked();
        r.playStop(40f, 0);
    }

    @Test
    public void recordsEventsOnlyWhenEnabled() throws Exception {
        PlayReport r = PlayReport.getInstance(RuntimeEnvironment.getApplication());
        // The context is read by reflection so that the test looks in the same crash directory
        // that the report writes to.
        Field f = PlayReport.class.getDeclaredField("mContext");
        f.setAccessible(true);
        File log = new File(FileUtil.getCrashFileDirectory((Context) f.get(r)), "play_report.log");
        // Deleting the log first keeps lines from an earlier run out of the comparison.
        log.delete();

        r.enableReport(false);
        playOnce(r);
        // With reporting off, not even an empty file is created.
        assertFalse(log.exists());

        r.enableReport(true);
        playOnce(r);
        // Float positions come out with three decimals, so 10f is logged as "10.000". The whole
        // file is compared, so any extra line fails.
        assertEquals(Arrays.asList(
                "bootstrap type=1 memory=2048 disk=64 free=32 screen=1920*1080",
                "start pos=0.000 url=http://vod/a.m3u8 type=vod definition=hd video=h264 audio=aac",
                "buffering pos=0.000",
                "bufferok rate=512",
                "drag from=10.000 playable=20.000 to=30.000",
                "pause",
                "play",
                "stop pos=40.000 reason=0"), Files.readAllLines(log.toPath()));
        // Reporting is switched off again because later users of the instance from getInstance
        // would otherwise keep appending to the log.
        r.enableReport(false);
    }
}
