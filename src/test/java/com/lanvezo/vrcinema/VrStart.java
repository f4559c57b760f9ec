package com.lanvezo.vrcinema;


import com.lanvezo.vrcinema.model.TouchMenuInfoSingleton;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


/**
 * Starter, not a test (run with mvn -B test -Dtest=VrStart): starts the VR app's launcher with the
 * replacement server running and leaves its first screen in target/vr-start.png and its visible
 * texts in target/vr-start.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class VrStart {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        try {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            // the start is done when the touch-menu load has come back
            long end = System.currentTimeMillis() + 10000;
            while (TouchMenuInfoSingleton.getInstance().getMenuInfo(0).getId() == 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            System.out.println("touch menus from the server: " + TouchMenuInfoSingleton.getInstance().getItemsCount());
            StartScreen.save(c.get(), "vr-start");
        } finally {
            server.stop();
        }
    }
}
