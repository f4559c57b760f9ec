package com.albeno.vr.toolkit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();
    private GestureMotionDir gestures;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gestures = new GestureMotionDir(activity, new GestureMotionDir.OnGestureDirListener() {
            public void onScroll(float x, float y) { calls.add("scroll " + x + "," + y); }
            public void onSwip(int dir) { calls.add("swip " + dir); }
            public void onLongPress(MotionEvent e) { calls.add("long"); }
            public void onDoubleTap(MotionEvent e) { calls.add("double"); }
            public void onPressUp(MotionEvent e) { calls.add("up"); }
            public void onSingleTap(MotionEvent e) { calls.add("tap"); }
            public void onPressDown(MotionEvent e) { calls.add("down"); }
            public void onPress(MotionEvent e) { calls.add("press"); }
        });
    }

    @Test
    public void unityToastShowsAndReusesOneToast() {
        UnityToast toast = new UnityToast(activity);
        toast.Show("加载中", Toast.LENGTH_SHORT);
        ShadowLooper.idleMainLooper();
        assertEquals("加载中", ShadowToast.getTextOfLatestToast());
        Toast first = ShadowToast.getLatestToast();
        toast.Show("加载完成", Toast.LENGTH_LONG);
        ShadowLooper.idleMainLooper();
        assertEquals(first, ShadowToast.getLatestToast());
        assertEquals("加载完成", ShadowToast.getTextOfLatestToast());
    }

    /** Moves from (200,200) by (dx,dy) in two steps of 10 ms, then waits 1 s. */
    private void drag(float dx, float dy, boolean lift) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 200, 200);
        touch(MotionEvent.ACTION_MOVE, t, t + 10, 200 + dx / 2, 200 + dy / 2);
        if (lift) {
            touch(MotionEvent.ACTION_UP, t, t + 20, 200 + dx, 200 + dy);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void touch(int action, long down, long time, float x, float y) {
        gestures.OnTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    private List<String> only(String prefix) {
        List<String> out = new ArrayList<String>();
        for (String c : calls) {
            if (c.startsWith(prefix)) {
                out.add(c);
            }
        }
        return out;
    }

    @Test
    public void flingsGiveTheFourSwipeDirections() {
        drag(0, 300, true);   // down the pad
        drag(0, -300, true);  // up
        drag(300, 40, true);  // right, a little down
        drag(-300, 0, true);  // left
        assertEquals(Arrays.asList("swip 0", "swip 1", "swip 2", "swip 3"), only("swip"));
    }

    @Test
    public void scrollIsScaledByThePadSize() {
        drag(-128, 0, false);
        // the first scroll covers the move from the press point, previous minus current over 128
        assertEquals("scroll 0.5,0.0", only("scroll").get(0));
        assertEquals(Arrays.asList(), only("swip"));
    }

    @Test
    public void tapsDoubleTapAndLongPress() {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 50, 50);
        touch(MotionEvent.ACTION_UP, t, t + 50, 50, 50);
        touch(MotionEvent.ACTION_DOWN, t + 150, t + 150, 52, 50);
        touch(MotionEvent.ACTION_UP, t + 150, t + 200, 52, 50);
        assertEquals(Arrays.asList("down", "tap", "up", "double", "down", "up"), calls);

        calls.clear();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 50, 50);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(MotionEvent.ACTION_UP, t, t + 1000, 50, 50);
        assertEquals(Arrays.asList("down", "press", "long", "up"), calls);
    }
}
