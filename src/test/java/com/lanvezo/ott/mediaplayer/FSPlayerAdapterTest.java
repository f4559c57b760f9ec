/*
 * Plays generated MP4 files through FSPlayerAdapter under Robolectric, checking callback order,
 * the playback clock, pause, seek limits, stop versus release, and error cases. Each play call
 * wires a surface and an event recorder, sets the URL and bookmark, starts playback and drains
 * pending work. events collects callback names in order for a whole test, and TestMedia.idle
 * advances the clock by the given milliseconds.
 */
package com.lanvezo.ott.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.SurfaceView;

import com.lanvezo.ott.mediaplayer.IMediaPlayerAdapter.OnEventListenerMP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FSPlayerAdapterTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();

    /**
     * The bookmark is set before playMP, which is how the first test starts playback at 5000 ms.
     */
    private FSPlayerAdapter play(String url, int bookmark) {
        FSPlayerAdapter mp = new FSPlayerAdapter(ctx);
        mp.setSurfaceViewMP(new SurfaceView(ctx));
        mp.setOnEventListenerMP(TestMedia.recorder(OnEventListenerMP.class, events));
        mp.setPlayUrlMP(url, null, false, false);
        mp.setBookMark(bookmark);
        mp.playMP();
        TestMedia.idle(0);
        return mp;
    }

    @Test
    public void playsALocalFileFromTheBookmark() throws Exception {
        File f = TestMedia.mp4(ctx.getCacheDir(), "movie.mp4", 60);
        // With a 5000 ms bookmark the clock reads 5000 before any time passes and 7000 after 2000
        // ms of play.
        FSPlayerAdapter mp = play("file://" + f.getPath(), 5000);
        assertEquals(Arrays.asList("onVideoSizeChanged", "onPrepared", "onVideoSizeChanged",
                "onBufferingUpdate", "onSeekComplete"), events);
        assertTrue(mp.isPlayingMP());
        assertEquals(60000, mp.getTotalTimeMS());
        assertEquals(5000, mp.getCurrentTimeMS());
        TestMedia.idle(2000);
        assertEquals(7000, mp.getCurrentTimeMS());

        mp.pauseMP();
        assertFalse(mp.isPlayingMP());
        // While paused, 2000 ms of idle time leaves the position at 7000.
        TestMedia.idle(2000);
        assertEquals(7000, mp.getCurrentTimeMS());
        mp.unpauseMP();
        assertTrue(mp.isPlayingMP());

        mp.seekToMP(60000); // at the end of media longer than 10 s: dropped
        assertEquals(7000, mp.getCurrentTimeMS());
        // Seeking to 30000 and then playing for 1000 ms gives 31000.
        mp.seekToMP(30000);
        TestMedia.idle(1000);
        assertEquals(31000, mp.getCurrentTimeMS());
        assertEquals("onSeekComplete", events.get(events.size() - 1));

        mp.stopMP(); // stop pauses and keeps the player
        assertFalse(mp.isPlayingMP());
        assertEquals(60000, mp.getTotalTimeMS());
        // Release, unlike stop, drops the media, so the duration reads 0.
        mp.releaseMP();
        assertFalse(mp.isPlayingMP());
        assertEquals(0, mp.getTotalTimeMS());
    }

    @Test
    public void shortMediaSeeksPastTheEndAndCompletes() throws Exception {
        File f = TestMedia.mp4(ctx.getCacheDir(), "ad.mp4", 8);
        FSPlayerAdapter mp = play("file://" + f.getPath(), 0);
        mp.seekToMP(9000); // media of 10 s or less: forwarded
        // The seek past the end clamps the position to the 8000 ms duration and stops playback; a
        // further drain then delivers onCompletion.
        TestMedia.idle(0);
        assertEquals(8000, mp.getCurrentTimeMS());
        assertFalse(mp.isPlayingMP());
        TestMedia.idle(0);
        assertTrue(events.contains("onCompletion"));
    }

    @Test
    public void missingUrlOrFilePlaysNothing() throws Exception {
        // A null URL produces no onError; only the missing file and the unsupported file add one
        // each, hence exactly two events.
        FSPlayerAdapter none = play(null, 0);
        assertFalse(none.isPlayingMP());
        FSPlayerAdapter missing = play("file://" + new File(ctx.getCacheDir(), "gone.mp4").getPath(), 0);
        File text = new File(ctx.getCacheDir(), "notes.txt");
        text.createNewFile();
        // An empty text file exists but is not playable media, unlike the missing file, which does
        // not exist.
        FSPlayerAdapter unsupported = play("file://" + text.getPath(), 0);
        assertFalse(missing.isPlayingMP());
        assertFalse(unsupported.isPlayingMP());
        assertEquals(0, missing.getTotalTimeMS());
        assertEquals(Arrays.asList("onError", "onError"), events);
    }
}
