/*
 * Records what a started activity shows. After idling the main looper, it draws the decor view
 * into a bitmap saved as a PNG under target/. It then walks the view tree, writing each shown
 * TextView's text, or its hint when the text is empty, one per line in tree order.
 */
package com.lanvezo.vrcinema;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/** What a start command leaves: the first screen in target/<name>.png, its visible texts in target/<name>.txt. */
public class StartScreen {

    public static void save(Activity activity, String name) throws Exception {
        // Idling first lets posted layout work finish. createBitmap throws if the decor view still
        // has zero width or height.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist.
        FileOutputStream png = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        PrintWriter txt = new PrintWriter("target/" + name + ".txt", "UTF-8");
        texts(root, txt);
        txt.close();
    }

    private static void texts(View v, PrintWriter out) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text falls back to the hint. When both are empty or the hint is null,
            // nothing is written.
            CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (shown != null && shown.length() > 0) {
                out.println(shown);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
