package com.test.bestvmediaplayer;

import com.lanvezo.vrcinema.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the player test app (README: mvn -B test -Dtest=PlayerStart) and leaves its first screen
 * in target/player-start.png and its visible texts in target/player-start.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerStart {

    @Test
    public void start() throws Exception {
        StartScreen.save(Robolectric.setupActivity(TestBesTVMediaPlayerActivity.class), "player-start");
    }
}
