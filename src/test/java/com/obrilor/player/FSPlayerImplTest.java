package com.obrilor.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.SurfaceView;

import com.lanvezo.ott.mediaplayer.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FSPlayerImplTest {

    @Test
    public void bufferedPositionIsThePercentageOfTheDuration() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File f = TestMedia.mp4(ctx.getCacheDir(), "movie.mp4", 20);
        FSPlayer player = FSPlayer.create(TestMedia.recorder(FSPlayerCallback.class, new ArrayList<String>()),
                new SurfaceView(ctx).getHolder(), ctx);
        assertEquals(0, player.getBuffedPositon());
        player.play(f.getPath(), 0);
        TestMedia.idle(0); // prepared, then 100 % buffered
        assertEquals(20000, player.getBuffedPositon());
        player.destroy();
    }
}
