package com.lanvezo.vrcinema;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.FileOutputStream;
import java.io.PrintWriter;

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
            while (TouchMenuInfoSingleton.getInstance().getItemsCount() == 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            System.out.println("touch menus from the server: " + TouchMenuInfoSingleton.getInstance().getItemsCount());
            shoot(c.get());
        } finally {
            server.stop();
        }
    }

    private static void shoot(MainActivity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream png = new FileOutputStream("target/vr-start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        PrintWriter txt = new PrintWriter("target/vr-start.txt", "UTF-8");
        texts(root, txt);
        txt.close();
    }

    private static void texts(View v, PrintWriter out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
