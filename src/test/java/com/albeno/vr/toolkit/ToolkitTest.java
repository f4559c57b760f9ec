/*
 * Drives UnityToast and GestureMotionDir with synthetic MotionEvents under Robolectric, recording
 * each gesture callback as a word in one shared string so whole sequences can be compared. Drags
 * start at (200,200), pass a midpoint 10 ms later and may lift at 20 ms, after which the looper
 * advances one second to flush delayed callbacks. Taps use fixed points and explicit times to tell
 * single tap, double tap, press and long press apart.
 */
package com.albeno.vr.toolkit;

import static org.junit.Assert.*;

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

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {
    private Activity activity;
    /**
     * Each callback appends its name followed by a space, and scroll and swipe also append their
     * arguments, as in "scroll0.5,0.0 "; tests clear it before each sequence they check.
     */
    private final StringBuilder calls = new StringBuilder();
    private GestureMotionDir gestures;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gestures = new GestureMotionDir(activity, new GestureMotionDir.OnGestureDirListener() {
            public void onScroll(float x, float y) { calls.append("scroll" + x + "," + y + " "); }
            public void onSwip(int dir) { calls.append("swip" + dir + " "); }
            public void onLongPress(MotionEvent e) { calls.append("long "); }
            public void onDoubleTap(MotionEvent e) { calls.append("double "); }
            public void onPressUp(MotionEvent e) { calls.append("up "); }
            public void onSingleTap(MotionEvent e) { calls.append("tap "); }
            public void onPressDown(MotionEvent e) { calls.append("down "); }
            public void onPress(MotionEvent e) { calls.append("press "); }
        });
    }

    @Test
    public void unityToastShows() {
        new UnityToast(activity).Show("加载中", Toast.LENGTH_SHORT);
        // The toast text is checked only after the looper is drained, so a toast that is posted
        // rather than shown at once is still caught.
        ShadowLooper.idleMainLooper();
        assertEquals("加载中", ShadowToast.getTextOfLatestToast());
    }

    private void touch(int action, long down, long time, float x, float y) {
        // down is the start time shared by every event of one gesture, and time is the event's own
        // time; metaState is 0.
        gestures.OnTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /** From (200,200) by (dx,dy) in 20 ms, lifted or not; then 1 s passes. */
    private String drag(float dx, float dy, boolean lift) {
        calls.setLength(0);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 200, 200);
        // The midpoint move gives the detector a velocity sample between the press and the lift.
        touch(MotionEvent.ACTION_MOVE, t, t + 10, 200 + dx / 2, 200 + dy / 2);
        if (lift) {
            touch(MotionEvent.ACTION_UP, t, t + 20, 200 + dx, 200 + dy);
        }
        // One second of looper time lets delayed gesture callbacks fire before the recorded calls
        // are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return calls.toString();
    }

    @Test
    public void flingsGiveTheFourSwipesAndScrollsAreScaled() {
        assertTrue(drag(0, 300, true).contains("swip0 "));   // down the pad: forward
        assertTrue(drag(0, -300, true).contains("swip1 "));  // up: back
        // A mostly horizontal fling (dx 300, dy 40) still counts as right, so a small vertical
        // part does not change the direction.
        assertTrue(drag(300, 40, true).contains("swip2 "));  // right
        assertTrue(drag(-300, 0, true).contains("swip3 "));  // left
        // (previous - current) / 128 from the press point; no swipe without a fling
        assertEquals("down scroll0.5,0.0 ", drag(-128, 0, false));
    }

    @Test
    public void tapsDoubleTapAndLongPress() {
        // The second press comes 100 ms after the first release and 2 px away; the expected string
        // shows onSingleTap before the first onPressUp and onDoubleTap before the second
        // onPressDown.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 50, 50);
        touch(MotionEvent.ACTION_UP, t, t + 50, 50, 50);
        touch(MotionEvent.ACTION_DOWN, t + 150, t + 150, 52, 50);
        touch(MotionEvent.ACTION_UP, t + 150, t + 200, 52, 50);
        assertEquals("down tap up double down up ", calls.toString());

        calls.setLength(0);
        // Clearing the calls and idling for a second keeps the long-press case out of the
        // double-tap window of the taps above.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 50, 50);
        // Holding still for a second lets the press and long-press timers fire before the release
        // is sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(MotionEvent.ACTION_UP, t, t + 1000, 50, 50);
        assertEquals("down press long up ", calls.toString());
    }
}
