package com.obrilor.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.SurfaceView;

import com.lanvezo.ott.mediaplayer.TestMedia;
import com.obrilor.player.core.FSMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FSPlayerImplTest {

    @Test
    public void bufferedPositionIsThePercentageOfTheDuration() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File f = TestMedia.mp4(ctx.getCacheDir(), "movie.mp4", 20);
        FSPlayer player = FSPlayer.create(TestMedia.recorder(FSPlayerCallback.class, new ArrayList<String>()),
                new SurfaceView(ctx).getHolder(), ctx);
        assertEquals(0, player.getBufferedPosition());
        player.play(f.getPath(), 0);
        TestMedia.idle(0); // prepared, then 100 % buffered
        assertEquals(20000, player.getBufferedPosition());
        player.destroy();
    }

    @Test
    public void playRightAfterReleasePlays() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        FSPlayer player = FSPlayer.create(TestMedia.recorder(FSPlayerCallback.class, new ArrayList<String>()),
                new SurfaceView(ctx).getHolder(), ctx);
        String next = TestMedia.mp4(ctx.getCacheDir(), "b.mp4", 30).getPath();
        player.play(TestMedia.mp4(ctx.getCacheDir(), "a.mp4", 20).getPath(), 0);
        player.release(); // reused at once: the release thread must leave the next source alone
        player.play(next, 0);
        Thread.sleep(50);
        TestMedia.idle(0);
        assertEquals(30000, player.getDuration());
        player.destroy();
    }

    @Test
    public void fileDescriptorSourcePrepares() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        FileInputStream in = new FileInputStream(TestMedia.mp4(ctx.getCacheDir(), "fd.mp4", 20));
        FSMediaPlayer mp = new FSMediaPlayer(ctx);
        mp.setDataSource(in.getFD());
        in.close();
        mp.prepare();
        assertEquals(20000, mp.getDuration());
        mp.release();
    }
}
