package com.test.bestvmediaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.FileWriter;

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
        View root = Robolectric.setupActivity(TestBesTVMediaPlayerActivity.class).getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        FileOutputStream png = new FileOutputStream("target/player-start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        FileWriter txt = new FileWriter("target/player-start.txt");
        txt.write(texts.toString());
        txt.close();
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            out.append(t.getText().length() > 0 ? t.getText() : t.getHint()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
